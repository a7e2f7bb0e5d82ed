/*
 * Sends programming commands to the selected device as persisted requests and polls for their
 * answers. perform saves each command as an operation whose Valor holds the request text in
 * observaciones, then records the Valor id and that text under the action name. A scheduler thread
 * started in init calls run every 2.5 seconds; it reads each pending Valor again and, once its
 * observaciones has changed, shows the new text in the panel. The UI thread and the scheduler
 * share the two maps, which are wrapped with Collections.synchronizedMap. A new grid selection
 * drops all pending commands.
 */
package com.brinovik.ftpos.plugin.spool.controllers;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.spool.listener.ProgramacionActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.ProgramacionActionListener;
import com.brinovik.ftpos.plugin.spool.views.DispositivoRow;
import com.brinovik.ftpos.plugin.spool.views.DispositivoView;
import com.brinovik.ftpos.plugin.spool.views.ProgramacionView;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ProgramacionController  implements Runnable, ProgramacionActionListener, GridCellSelectionEventListener<DispositivoRow>
{
	private transient Logger								logger	    	= Logger.getLogger(ProgramacionController.class);
	@Autowired
	private ICoreManager									coreManager;
	@Autowired
	private ILocalSession 									localSession;
	@Autowired
	private IEntidadManager<Cliente, EntidadRelacionBase>		clienteManager;
	@Autowired
	private DispositivoView									dispositivoView;
	@Autowired
	private ProgramacionView								programacionView;
	private ScheduledExecutorService						timer;

	private DispositivoRow									lastDispositivoRow		= null;
	/**
	 * Pending commands, mapping action name to the id of the Valor written for it. An entry exists
	 * only from a successful saveRequest until run sees its answer or a selection clears it.
	 */
	private final Map<String, Long>							comandos	 			= Collections.synchronizedMap(new HashMap<String, Long>());
	/**
	 * Request text stored in observaciones for each action, used to tell when it has been answered.
	 */
	private final Map<String, String>						solicitudes	 			= Collections.synchronizedMap(new HashMap<String, String>());

	public ICoreManager getCoreManager()
	{ 
		return coreManager; 
	}

	public IEntidadManager<Cliente, EntidadRelacionBase> getClienteManager()				     
	{ 
		return clienteManager; 
	}
	
	
	public void init() throws Exception
	{
		programacionView.addProgramacionActionListener(this);
		dispositivoView.addSelectionEventListener(this);
		// A single scheduler thread polls first 2500 ms after init, then every 2500 ms.
		timer = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("ProgramacionController"));
		timer.scheduleAtFixedRate(this, 2500, 2500L, TimeUnit.MILLISECONDS);				
	}

	public void selection(GridCellSelectionEvent<DispositivoRow> event) {
		
		// Pending commands are cleared before switching devices, so an answer that arrives later
		// for the old device fails comandos.remove in run and is never shown.
		comandos.clear();
		programacionView.hideProgress();
		programacionView.setResult(null);
		programacionView.setHeaderTrailer(null);
		
		lastDispositivoRow = event.getRow();
		programacionView.enableButton();
		
		// Buttons are enabled for any row, then disabled for the "***" row. Cancel is also
		// disabled unless the device is a Hasar fiscal type, and esHasarFiscal returns false for a
		// null row.
		if (lastDispositivoRow!=null && "***".equals(lastDispositivoRow.getNombre())) programacionView.disableButton();
        if ( !esHasarFiscal() ) programacionView.disableButtonCancel();  
	}

	public void perform(ProgramacionActionEvent event)
	{
		// The refresh action only updates buttons. Every other action is a command name, and each
		// one is sent at most once while it is pending.
		if ("refresh".equals(event.getAction()))
		{
			if (lastDispositivoRow==null || "***".equals(lastDispositivoRow.getNombre())) programacionView.disableButton();
		}
		else
			if (lastDispositivoRow==null || "***".equals(lastDispositivoRow.getNombre()))
				NotifierDialog.notify("@@Selection", "@@SelectAService", NotificationType.WARN);
			else 
			{
				// Repeating a pending command saves nothing new and only notifies: an info message
				// when the row's estado id is 1, otherwise a warning to bring the service online.
				if (comandos.get(event.getAction())!=null) 
				{
					if (lastDispositivoRow.getIdEstado().longValue()==1L) NotifierDialog.notify("@@Retry", "@@RetrySent", NotificationType.INFO);
					else NotifierDialog.notify("@@Retry", "@@PutTheServiceOnline", NotificationType.WARN);
				}
				else
					// cancel is only sent to Hasar fiscal printers
					if (!"cancel".equals(event.getAction()) || esHasarFiscal())
					{
						// Only a persisted request is tracked. On failure, saveRequest returns
						// null after its own error notification and nothing is recorded, so the
						// command can be sent again.
						OperacionValor ov = saveRequest(event.getAction(), event.getParametros());
						if (ov!=null)
						{
							solicitudes.put(event.getAction(), ov.getValor().getObservaciones());
							comandos.put(event.getAction(), ov.getValor().getId());
							programacionView.showProgress();
						}	
					}
			}
	}//perform

    /**
     * Any failure while reading the device type yields false, including a null row, source or
     * type.
     */
    private boolean esHasarFiscal()
    {
        try
        {
            final String codigoDispositivo = lastDispositivoRow.getSource().getTipoDispositivo().getCodigo();
            lastDispositivoRow.getSource().getTipoDispositivo();
            return TipoDispositivo.esHasar( codigoDispositivo );
        }
        catch (Exception e)
        {
            return false;
        }
    }

	/**
	 * Runs on the scheduler thread. Every exception is caught and logged, because an exception
	 * escaping a scheduleAtFixedRate task would suppress all later runs.
	 */
	public void run()
	{
		try
		{
			// no hay comandos
			if (comandos.size()==0) return;
			
			Valor v;
			// A command counts as answered once its Valor's observaciones no longer equals the
			// request text, ignoring case. The new observaciones is the answer. It is shown only
			// when the command is still pending, that is, the selection did not change meanwhile.
			List<String> claves;
			// Keys are copied while holding the map's lock, as iterating a synchronized map's view
			// requires. This lets perform or selection change the map while Valors are being
			// fetched.
			synchronized (comandos) { claves = new ArrayList<String>(comandos.keySet()); }
			for( String k : claves )
			{
				// The id is null when a selection cleared the map after the keys were copied.
				Long id = comandos.get(k);
				if (id == null) continue;
				v = getCoreManager().getValorManager().findById(id);
				if (!solicitudes.get(k).equalsIgnoreCase(v.getObservaciones()) && comandos.remove(k, id))
				{
					refrescar(k, v.getObservaciones());
				}
			}
			// Progress is hidden once nothing is pending, whether the commands were answered or
			// cleared.
			if (comandos.size()==0) programacionView.hideProgress();
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Dispatches an answer by command name, ignoring case. stat and diag fill the result area,
	 * read fills the header/trailer field, cancel only prints to standard output, and save does
	 * nothing.
	 */
	private void refrescar(String command, String values)
	{
		if ( command.equalsIgnoreCase("stat") || command.equalsIgnoreCase("diag") )
		{
			programacionView.setResult(values);
		}
		else if ( command.equalsIgnoreCase("read") )
		{
			programacionView.setHeaderTrailer(values);
		}
		else if ( command.equalsIgnoreCase("cancel") )
		{
			System.out.println("Cancelar Impresor Abierto.");
		}
		else if ( command.equalsIgnoreCase("save") )
		{
		}
		
	}

	/**
	 * Builds and saves a programming operation for the selected device. A new Valor of the
	 * programming type carries the device id in numeroResumen, the default client, a zero amount
	 * and the session's secondary user. Its observaciones holds the request text: for example,
	 * command "read" with null parameters gives "read", and with "1" gives "read·1". The operation
	 * is saved and flushed, then its first OperacionValor is returned; on any exception the result
	 * is null after an error notification.
	 */
	private OperacionValor saveRequest(String command, String observaciones)
	{
		OperacionValor operacionValor = null;
		try
		{
			String idDispositivo = lastDispositivoRow.getSource().getId().toString();
			TipoOperacion tipoOperacion = getCoreManager().getOperacionManager().getTipoOperacionManager().findById(TipoOperacionBase.ID_PROGRAMAR_CONTROLADOR_FISCAL);
			Valor comprobante = getCoreManager().getValorManager().crearValor(TipoValorBase.ID_PROGRAMACION);
			comprobante.setNumeroResumen(idDispositivo);
			getCoreManager().getGenericEntidadManager().setEntidadValor(comprobante, (Entidad)(Object)getClienteManager().getEntidadDefault());
			comprobante.setMontoPrincipal(BigDecimal.ZERO);
			comprobante.setCodificacionNroCpbteDefault();
			comprobante.setUsuarioCreacion(localSession.getUsuarioSecundario().getId());
			comprobante.setObjUsuarioCreacion(localSession.getUsuarioSecundario());
			comprobante.setObservaciones(command + (observaciones==null ? "" : "·" + observaciones));
			Operacion operacion = getCoreManager().getOperacionManager().obtenerOperacion(tipoOperacion, comprobante);
			operacion.setUsuarioCreacion(localSession.getUsuarioSecundario().getId());
			operacion.setObjUsuarioCreacion(localSession.getUsuarioSecundario());	
			getCoreManager().getConceptoManager().recalcularValoresConcepto(comprobante);
			getCoreManager().getOperacionManager().save(operacion);
			getCoreManager().getOperacionManager().flush();
			operacionValor = operacion.getOperacionesValor().iterator().next();
			NotifierDialog.notify("@@Programming", "@@SuccessfullySubmitted", NotificationType.INFO);
		} 
		catch (Exception e)
		{
			NotifierDialog.notify("@@TheRequestCouldNotBeSent", e.getMessage(), NotificationType.ERROR);
		}
		return operacionValor;
	}//saveRequest	
}
