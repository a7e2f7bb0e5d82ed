/*
 * Drives a sales-side ticket-queue panel against a remote HTTP service. It fetches the queue
 * configuration and each queue's status and fills a grid, then lets the operator set, advance,
 * step back or re-query the ticket being served. After each of those calls it opens a customer
 * search so the called customer is loaded into the current sale. The selected queue, ticket
 * number, waiting count and customer id live in fields that every server call overwrites and that
 * llamarCliente then reads. A background thread reloads the queues on a fixed period; each
 * operator action stops it first and starts it again afterwards. setView must run before init,
 * because init registers its listeners on that view.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.cliente.ClienteSearchDialog;
import com.brinovik.ftpos.commons.search.cliente.ClienteSearchGridRow;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.cliente.event.EntidadComprobanteChange;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.OperacionController;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.TotalesView;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Both listener interfaces have empty bodies here. The queue state below is shared between the UI
 * thread and the polling thread started by activarTimer(Integer).
 */
public class VentasTurnosController extends AbstractController implements Preferences.IPropertyChangeListener, ISelectionChangedListener{
	private final boolean turneroMockHabilitado = false;
	
	private final boolean consola = true;
	
	private VentasTurnosBrowserView view;
	/**
	 * One client instance serves every request, from both the polling thread and the operator
	 * actions.
	 */
	private RestTemplate rt = new RestTemplate();
	/**
	 * The constructor overwrites this with the configured parameter, so the initial value only
	 * holds until construction finishes.
	 */
	private  String urlBaseTurnero = "https://demo.geco.com.ar/zweb/36/";
	private final static int COLA_NO_DEFINIDA = -1;
	/**
	 * Stays at -1 until cargarColas adopts the first configured queue, a grid row is confirmed, or
	 * setIdColaActual is called. While it is -1, set, actual and movimientoEnCola return without
	 * contacting the server.
	 */
	private int idColaActual = COLA_NO_DEFINIDA;
	private String numeroTurnoActual = "";
	/**
	 * Waiting count from the last response. A value above zero alone is enough for llamarCliente
	 * to update the current queue's row.
	 */
	private int haciendoFila = 0;
	/**
	 * While null, llamarCliente first asks the server for the current ticket. When it is set, that
	 * query is skipped and the method goes straight to the validation check and the customer
	 * dialog.
	 */
	private String idClienteActual = null; //idCliente asociado al paciente en curso
	private ILocalSession localSession;
	private ICoreManager coreManager;
	@Autowired
	private OperacionModel modelFacturador;
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * A null value means no polling thread is running. activarTimer() starts a new thread only in
	 * that case.
	 */
	private java.lang.Thread timer = null;
	
	private final boolean esTurneroGeco = true;
	private boolean isColaNoDefinida() {
		if (idColaActual == COLA_NO_DEFINIDA) 
			return true;
		else 
			return false;
	}
	
	/**
	 * Keeps the controller's copy and the sale model's copy of the ticket number identical.
	 */
	public void setNumeroTurnoActual(String numeroTurnoActual) {
		this.numeroTurnoActual = numeroTurnoActual;
		this.modelFacturador.setNumeroTurnoActual(numeroTurnoActual);
	}
	
	/**
	 * A blank configured URL is only logged here. cargarColas then refuses to load and returns
	 * false, so polling is never started.
	 */
	public VentasTurnosController(){	
		urlBaseTurnero = Parametro.getManagerInstance().getUrlZTurnos();
		if (StringUtils.isBlank(urlBaseTurnero)){
			System.out.println("********** El Turnero no posee una url configurada.");
			logger.info("El Turnero no posee una url configurada.");
		}else{
			System.out.println("********** La url base del Turnero es: " + urlBaseTurnero);
			logger.info("La url base del Turnero es: " + urlBaseTurnero);
		}

	}
	
	/**
	 * On view creation, queues are loaded once and polling starts only if that load returned true.
	 * Deactivating or closing the part stops the thread, and activating it starts one again.
	 */
	public void init(){

		view.addCreationListener(new ICreateViewPartListener<VentasTurnosBrowserView>(){

			@Override
			public void viewCreated(VentasTurnosBrowserView viewPart) {
		        if (cargarColas()){
					activarTimer();
				}
			}
			
		});		
		
	
		view.addPartListener(new IPartListener() {

		        public void partOpened(IWorkbenchPart part) {
		    		logger.info("partOpened() -se abre la vista del turnero-");    	        	
		        }       
		        public void partDeactivated(IWorkbenchPart part) {
		    		logger.info("partDeactivated() -se pasa a otra vista-");    	        	
		    		desactivarTimer();
		        }                                               
		        public void partClosed(IWorkbenchPart part) {
		    		logger.info("partClosed() -se cierra la vista-");         	        	
		        	   desactivarTimer();
		        }      
		        public void partBroughtToTop(IWorkbenchPart part) {
		        }       
		        public void partActivated(IWorkbenchPart part) {
		        	logger.info("partActivated() -se activa la vista-");    	        		        	
		               activarTimer();
		        }                
		      });
	}

	
	/**
	 * The refresh period comes from parameters and is used as milliseconds by Thread.sleep. A null
	 * or non-positive period starts no thread, although both log lines are still written.
	 */
	private void activarTimer(){
		if (timer == null) {
    		Integer tiempo = Parametro.getManagerInstance().getTiempoResfrescoColasTurnero ();	
    		if (tiempo != null && tiempo > 0){
    			activarTimer(tiempo);
    		}
    		logger.info("********** Se activa el Timer!");
    		System.out.println("********** Se activa el Timer!");
		}	
	}
	
	public VentasTurnosBrowserView getView() {
		return view;
	}

	/**
	 * Once the view is created, confirming a row by key in the queue grid makes that row's id the
	 * current queue. The INSERT action only prints a line.
	 */
	public void setView(final VentasTurnosBrowserView view) {
		this.view = view;
		view.setController(this);
		view.addCreationListener(new ICreateViewPartListener<VentasTurnosBrowserView>(){
		
			@Override
			public void viewCreated(VentasTurnosBrowserView viewPart) {				
				view.getGridColas().addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<VentasTurnosColasGridRow>(){

					@Override
					public void rowSelected(ConfirmRowSelectionKeyEvent<VentasTurnosColasGridRow> event) {
						idColaActual = event.getRow().getId();
					}
				
				});
			}
			
		});
		
		view.addActionRequiredListener(new ActionListener(){

			@Override
			public void onInsert() {
				System.out.println("********** Se oprimió INSERT");
			}
		});

	}
	
	/**
	 * Works in two passes. The first pass reads the configuration, queries each queue's estado
	 * endpoint and builds the rows. The second pass calls each row's actual endpoint to refresh
	 * its ticket, waiting count and customer. Only a blank URL or a failed configuration request
	 * returns false. A failure for a single queue is reported but still adds that queue with empty
	 * or zero values.
	 */
	public boolean cargarColas() {
		
		if (StringUtils.isBlank(urlBaseTurnero)){
			
			NotifierDialog.notify(
					MessagesManager.tra("@@Configuration"), 
					MessagesManager.tra("@@WebServiceNotConfigured"), 
					NotificationType.WARN);
			String mensaje = "url Base del turnero " + MessagesManager.tra("@@Configuration") + "\n"
					+ MessagesManager.tra("@@WebServiceNotConfigured");
			System.out.println("********** " + mensaje);
			logger.warn(mensaje);

			return false;			
		}

		GetConfigResponse res = null;
		try{
			// The configuration request carries the same diagnostic parameters as every other
			// call, tagged with the command name cargarColas.
			String url =  dataExtraGET(urlBaseTurnero + "get_config", "cargarColas");
			logMensajeEnviado(url);
			res =  rt.getForObject(url , GetConfigResponse.class);
		} catch (Exception e1) {
			logger.error("Error mensaje cargarColas()", e1);
			NotifierDialog.notify(
					MessagesManager.tra("@@Configuration"), 
					MessagesManager.tra("@@TheWebServiceConfiguredInParametersDoesNotWork")+ urlBaseTurnero + MessagesManager.tra("@@VerifyAndRestart"), 
					NotificationType.WARN);
			return false;
		}
		List<VentasTurnosColasGridRow> colas = new ArrayList<VentasTurnosColasGridRow>();
		VentasTurnosColasGridRow rowColaActual = null;		
		// The counter moves only when a prefix is blank. Prefixes "X", blank, blank therefore
		// become "X", "A", "B".
		int i = 65; //65 es el ascii de A
		// The map's iteration order decides both the generated letters and which queue becomes the
		// default current one.
		for (Map.Entry<String, Cola> entry : res.getColas().entrySet()){
			// Queue ids arrive as map keys and must parse as integers.
			int idCola = Integer.parseInt(entry.getKey());
			Cola cola = entry.getValue();
			String prefijo = cola.getPrefijo();
			if (StringUtils.isBlank(prefijo) ){
				char p = (char) i++;
				prefijo = "" + p; 
			}
			String numeroActual = "";
			String fechaActual = "";
			String cajaActual = "";
			// These defaults are what the row shows when the estado request below fails.
			Integer esperandoEnFila = 0;
			String numeroExpendedora = "";
			String fechaExpendedora = "";
			String id_cliente = "";
			try{
				String url =  dataExtraGET(urlBaseTurnero + "cola/" + idCola + "/estado", "estado");
				logMensajeEnviado(url);
				EstadoResponse es = rt.getForObject(url, EstadoResponse.class);
				esperandoEnFila = es.getWaiting_in_line();
				
				id_cliente = es.getId_cliente();
				
				if(es.getLast_ticket()!=null){
					numeroExpendedora = es.getLast_ticket().getNumber();
					fechaExpendedora = es.getLast_ticket().getDate_added();
				}
				
				if(es.getCurrent()!=null){
					numeroActual = es.getCurrent().getNumber();
					fechaActual = es.getCurrent().getDate_changed();
					cajaActual = es.getCurrent().getFrom();
				}
				
				String mensaje = "Mensaje Recibido: cargarColas()" + 
				                 "\n      Id    Cliente: " + id_cliente + 
					             "\n      Número Actual: " +  numeroActual +
					             "\n      Fecha  Actual: " +  fechaActual + 
					             "\n      Caja   Actual: " +  cajaActual + 
					             "\n    Esperando en Fila: " +  esperandoEnFila +
					             "\n Número Expendedora: " +   numeroExpendedora + 
					             "\n Fecha  Expendedora: " + fechaExpendedora;
				System.out.println("********** " + mensaje);
				logger.info(mensaje);				

			}catch (Exception e) {
				logger.error("Error mensaje cargarColas()", e);
				
				NotifierDialog.notify(
						MessagesManager.tra("@@Configuration"), 
						MessagesManager.tra("@@CannotGetTheCurrentStatusOfTheQueue", new String[]{cola.getNombre(), urlBaseTurnero}), 
						NotificationType.WARN);
						
			}
			
			// With no queue chosen yet, the first queue iterated becomes the current one.
			if (isColaNoDefinida()) idColaActual = idCola;
			
			VentasTurnosColasGridRow row = new VentasTurnosColasGridRow(
					idCola,
					cola.getNombre(), 
					prefijo,
					cola.getColor(),
					numeroActual, 
					fechaActual, 
					cajaActual,
					esperandoEnFila, 
					numeroExpendedora, 
					fechaExpendedora,
					false,
					id_cliente //id_cliente actual
					);		
			
			// Only the row matching the current queue gets the selected flag and the focused
			// "actual" cell.
			if (idCola == idColaActual) {
				rowColaActual = row;
				row.setColaSeleccionada(true);
			}
			
			colas.add(row);
		}			
		view.setColas(colas);
		if (rowColaActual!=null) {
			view.getGridColas().selectCell(rowColaActual,"actual");
            view.getGridColas().forceFocus();                
            view.getGridColas().getSelectedRow();
		}
		// **** RESPUESTA ACTUAL
		GridAnnotatedBuilder<VentasTurnosColasGridRow> gridActual = getView().getGridColas();
		Collection<VentasTurnosColasGridRow> rows = gridActual.getRows();
		// Each row's request fails independently. A failure is only logged and leaves that row as
		// the first pass built it.
		for (VentasTurnosColasGridRow row : rows) {
			String url =  dataExtraGET(urlBaseTurnero + "cola/" + row.getId() + "/actual", "actual");
			logMensajeEnviado(url);
			try {
				ActualResponse ar;
				ar = rt.getForObject(url, ActualResponse.class);
				row.setActual(ar.getCurrent());	
				
				row.setEsperandoEnFila(ar.getWaiting_in_line());	
				String cliente="";
				// An empty or null customer id leaves the row's existing id in place.
				if (ar.getId_cliente() != null && !ar.getId_cliente().isEmpty()) {					
					cliente = ar.getId_cliente();
					row.setIdCliente(ar.getId_cliente());	
				}
				
				String mensaje = "Mensaje Recibido: actual x cargarColas(): " + 						 				 
    	                 "\n    para la Cola: " + row.getId() + 				 				 
		                 "\n          Número: " + ar.getCurrent() + 
		                 "\n Esperando en Fila: " + ar.getWaiting_in_line() + 
		                 "\n         Cliente: " + cliente;
				System.out.println("********** " + mensaje);
				logger.info(mensaje);				
			} catch (Exception e) {
				logger.error("Error mensaje cargarColas()", e);
			}
		}
		getView().getGridColas().refresh();
		return true;
	}  
   
	/**
	 * Appends diagnostic query parameters to a URL. The separator is "&" when the URL already has
	 * a query, as in "cola/2/set?numero=15&from=P1", and "?" otherwise, as in "get_config". The
	 * operador parameter is added only when the session has a closing user. If building the suffix
	 * throws, mensaje is still empty and the URL comes back unchanged.
	 */
	private String dataExtraGET(String url, String command){
		String mensaje = "";
        try{
            Date now = Calendar.getInstance().getTime();
            DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
            DateFormat horaFormatter = new SimpleDateFormat("HHmmsss");
            String version = Aplicacion.getBranch();
            String construccion = RCPUtils.getVentasVersion();        	
    		
            mensaje = (url.contains("?")?"&":"?") + 
            		"extraData=" + urlEnc(command) + 
            		"&urlBase=" + urlBaseTurnero +
            		"&puesto=" + urlEnc(getLocalSession().getPuestoVenta().getNombreCorto()) +
            		"&usuario=" + urlEnc(getLocalSession().getUsuarioSesion().toString()) +
            		"&fecha=" + fechaFormatter.format(now) +
            		"&hora=" + horaFormatter.format(now) +
            		"&versiónTyS=" + urlEnc(version) +
            		"&construccion=" + urlEnc(construccion) + 
            		(getLocalSession().getUsuarioCierre()!=null?
            		 ("&operador=" + urlEnc(getLocalSession().getUsuarioCierre().getAlias()))
               		 :"");
            
            System.out.println("********** " + url +  mensaje);
        }catch (Exception e) {
        	logger.error(e.getMessage());
        }
        return url +  mensaje;

	}
	
	/**
	 * Returns true only for a non-empty message paired with an empty or "0" ticket. Message "M"
	 * with ticket "0" gives true, with ticket "15" gives false, and an empty message always gives
	 * false.
	 */
	private boolean viewNotifyLine(String message, String current){
		if (StringUtils.isEmpty(message)) return false;
		if (StringUtils.isEmpty(current)) return true;
		if (current.equals("0")) return true;
		return false; 
	}

	/**
	 * When no customer id is known, it first reads the current queue's actual endpoint. If any
	 * online validation in the totals grid is still active, it warns, drops the customer and
	 * stops. Otherwise it resets the operation, updates and selects the current queue's row, shows
	 * a notice, and opens the customer search prefilled with the id.
	 */
	private void llamarCliente(){
		
		if (idClienteActual==null) {
			
			String url = dataExtraGET(urlBaseTurnero + "cola/" + idColaActual + "/actual", "actual x siguiente");
			logMensajeEnviado(url);
			try{
				ActualResponse ar = rt.getForObject(url, ActualResponse.class);
    			String cliente = "";
    			String currentCalled = ar.getCurrent();
    			int waitingLine = ar.getWaiting_in_line();
    			if (ar.getId_cliente() != null && !ar.getId_cliente().isEmpty()) {
    				cliente = ar.getId_cliente();
    			}
    			// The server's customer is adopted only when it differs, ignoring case, from the
    			// id the grid row already holds. This also sets the ticket number and waiting
    			// count.
    			if (!cliente.isEmpty())
    			{
    				GridAnnotatedBuilder<VentasTurnosColasGridRow> gridActual = getView().getGridColas();
    				Collection<VentasTurnosColasGridRow> rows = gridActual.getRows();
    				for (VentasTurnosColasGridRow row : rows) {
    					if (row.getId() == idColaActual) {
    						if (!cliente.equalsIgnoreCase(row.getIdCliente()))
    						{
    							idClienteActual = cliente;
    							setNumeroTurnoActual(ar.getCurrent());
    							haciendoFila = ar.getWaiting_in_line();
    						}
    					}
    				}
    			}	    			

    			String mensaje = "Mensaje Recibido: actual x siguiente()"+
		                         "\n  Id    Cliente: " + cliente + 
			                     "\n  Número Actual: " + numeroTurnoActual +
			                     "\n  Caja   Actual: " +  idColaActual + 
		                         "\n  Esperando en Fila: " + haciendoFila;
    			System.out.println("********** " + mensaje);
    			logger.info(mensaje);				
			} catch (RestClientException e1) {
				logger.error("Error mensaje llamarCliente()", e1);
			}
		}

		if (idClienteActual!=null){
			try {
				// The totals grid is only inspected when an OperacionController instance exists;
				// otherwise the check is skipped.
				if (OperacionController.getInstance() != null){
					// Verificar las validaciones online
					TotalesView totalmenteView = OperacionController.getInstance().getValidacionOnlineController().getTotalesView();
					
					Collection<OperacionValorGridRow> rowsOV = totalmenteView.getGridOperacionValor().getGridRows();    			
					String estadoValidacion = null;
					for (OperacionValorGridRow row : rowsOV) {
						String mensaje = "";
						if (row.getOperacionValor() != null  && row.getOperacionValor().getValor() != null  
								&& row.getOperacionValor().getValor().getEntidad() != null ) 
							mensaje = "Entidad          : " + row.getOperacionValor().getValor().getEntidad() + "\n";
						mensaje += "Estado Validación: ";
						if (row != null && row.getEstadoValidacionOnline() != null && !row.getEstadoValidacionOnline().isIndefinido()) {
							mensaje += row.getEstadoValidacionOnline().toString();
						}
						else{
							mensaje += "???";
						}
						
						mensaje += "\nForma            : ";
						if (row != null && row.getOperacionValor() != null && row.getOperacionValor().getValorUnico() != null  && row.getOperacionValor().getValorUnico().getFormaAutorizacion() != null){
							mensaje += row.getOperacionValor().getValorUnico().getFormaAutorizacion().toString();
						} else{
							mensaje += "???";
						}
						
						System.out.println("********** \n" + mensaje);
						logger.info(mensaje);
						
						// The first row whose status is authorizing, authorized, declaring or
						// consulting sets the message, and the loop stops there.
						EstadoValidacionOnline status = row.getEstadoValidacionOnline();
						if (status != null && !status.isIndefinido()) {
							if (status.isAutorizando())
								estadoValidacion = "Se intenta cancelar la operación en curso mientras se ejecuta una validación online.";
							else if (status.isAutorizado())
								estadoValidacion = "Se intenta cancelar la operación en curso mientras que posee una validación online.";
							else if (status.isDeclarando())
								estadoValidacion = "Se intenta cancelar la operación en curso mientras se ejecuta una declaración online.";
							else if (status.isConsultando())
								estadoValidacion = "Se intenta cancelar la operación en curso mientras se ejecuta una consulta online.";
						} 
						if(estadoValidacion != null){
							break;
						}
					}
					
					if (estadoValidacion != null) {
						String mensaje = "\nEstado de la transacción on line: " + estadoValidacion;
						System.out.println("********** " + mensaje);
						logger.warn(mensaje);
						NotifierDialog.notify("Estado de la transacción on line", 
								estadoValidacion,
								NotificationType.WARN );
						// Clearing the customer id means neither the operation reset nor the
						// customer dialog runs for this call.
						idClienteActual = null;
						reactivarTimer();
						return;
					}
				}
			} catch(Exception e){
				// Any exception during the check also aborts the call, after polling has been
				// restarted.
				reactivarTimer();
				logger.error("Error al controlar las Validaciones pendientes\n" + e.getMessage());
				e.printStackTrace();
				return;
			}
		
			RCPUtils.doEvents();
			try{
				Thread.sleep(900); //tiempo necesario
				// Pushes an OperacionReset whose runSync returns true, and does so only when no
				// online validation blocked the call.
				Publisher.pushEvent(new OperacionReset(){
					@Override
					public boolean runSync() {
						return true;
					}
				});
			}catch(InterruptedException e){
				logger.error("Error reset\n" + e.getMessage());
				e.printStackTrace();
			}
			
		}

        String nombreCaja= "";		
		boolean hayCliente = false;
		String caja = "";
		// Any one of ticket number, waiting count or customer id is enough to update the current
		// queue's row. The loop breaks at the match, so rows after it keep their previous selected
		// flag.
		if (StringUtils.isNotBlank(numeroTurnoActual) || haciendoFila > 0 || idClienteActual != null) {
			modelFacturador.setNumeroTurnoActual(numeroTurnoActual);
			
			VentasTurnosColasGridRow seleccionada = null; 
			GridAnnotatedBuilder<VentasTurnosColasGridRow> gridActual = getView().getGridColas();
			
			Collection<VentasTurnosColasGridRow> rows = gridActual.getRows();
			for (VentasTurnosColasGridRow row : rows) {
				if (row.getId() == idColaActual) {
					// The row's customer id is replaced only when the row already holds one and a
					// current customer exists.
					if ((row.getActual() != numeroTurnoActual) && (row.getIdCliente() != null && idClienteActual != null)) {
							row.setIdCliente (idClienteActual);
					}
					if (StringUtils.isNotBlank(numeroTurnoActual)) {
						row.setActual (numeroTurnoActual);
					}
					
					if (haciendoFila>0) 
						row.setEsperandoEnFila(haciendoFila);
					
					hayCliente = true;
					caja = row.getCajaActual();	
					nombreCaja = row.getNombre();
					
					row.setColaSeleccionada(true);
					seleccionada = row;
					
					break;
				}
				else{
					row.setColaSeleccionada(false);
				}
			}			
			if (seleccionada!=null) {				
				view.getGridColas().selectCell(seleccionada,"actual");
                view.getGridColas().forceFocus();             
                view.getGridColas().getSelectedRow();
			}
		}
		
		// For a queue named "Caja 1" with id 3, the title becomes "CAJA Caja 1 - 3". When no row
		// matches, it becomes "CAJA  - 3".
		if (nombreCaja.isEmpty())  nombreCaja = obtNombreCaja();
		nombreCaja += " - " + Integer.valueOf(idColaActual).toString();
		
		// Set only when the update block above found a row for the current queue.
		if (hayCliente) {			
			String mensaje = "Próximo turno : ";
			if (StringUtils.isNotBlank(numeroTurnoActual))
				mensaje += numeroTurnoActual + " - ";
		
			if (idClienteActual != null){
				mensaje += idClienteActual;
			}	

			NotifierDialog.notify("CAJA " + nombreCaja,mensaje , NotificationType.INFO);		
		
		} else {
			NotifierDialog.notify("CAJA " + nombreCaja,"Sin pacientes en espera" , NotificationType.WARN);
		}
		
		if (idClienteActual!=null){
			String mensaje = "Disparar llamada a Cliente."+
		                     "\nCAJA " + nombreCaja + " - " + 
				             "Próximo turno : " + Integer.valueOf(idColaActual).toString() +   " - " +
				             idClienteActual;
			System.out.println("********** " + mensaje);
			logger.info(mensaje);
			RCPUtils.doEvents();
			
			try{
				java.lang.Object descripcion = 3; // 3 = idClienteActual 
				// The search dialog opens over the active workbench window and uses the core
				// manager's customer manager.
				ClienteSearchDialog clienteSearchDialog = new ClienteSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager.getClienteManager(), (Integer)descripcion, idClienteActual);
				clienteSearchDialog.setConfirmWhenUniqueResult(false); // true = si encuentra un único cliente mediante el nº de documento, el paciente es cargado directamente y no le aparece la ventana de búsqueda.
				ClienteSearchGridRow clienteRow = (clienteSearchDialog.show());
				
				// A null result means the dialog was closed without a choice, so neither the grid
				// nor the sale changes.
				if (!(clienteRow == null)) {						
					Cliente cliente = clienteRow.getCliente();
					
					VentasTurnosColasGridRow rowSeleccionada = getView().getGridColas().getSelectedRow();
					// The code of the chosen customer is written into the grid's selected row,
					// which the selectCell call above pointed at the current queue.
					rowSeleccionada.setIdCliente(cliente.getCodigo());
					getView().getGridColas().refresh();
					Publisher.pushEvent(new EntidadComprobanteChange(cliente, true));
				}
				// notify requires holding the grid's monitor. This wakes one thread waiting on
				// that grid object, if any.
				synchronized (getView().getGridColas()) {
					getView().getGridColas().notify();
				}
				}	
				
				catch (Exception e) {
					mensaje = "Error al llamar al cliente - " + e.getMessage();
					System.out.println("********** " + mensaje);
					logger.error(mensaje);
				}
				
			
			
		}
	}	
	
	/**
	 * Returns the name of the row whose id equals the current queue, or an empty string when none
	 * matches.
	 */
	private String obtNombreCaja(){
		String nombreCaja= "";
		
		GridAnnotatedBuilder<VentasTurnosColasGridRow> gridActual = getView().getGridColas();
		Collection<VentasTurnosColasGridRow> rows = gridActual.getRows();
		for (VentasTurnosColasGridRow row : rows) {
			if (row.getId() == idColaActual) {		
					nombreCaja = row.getNombre();			
				break;
			}
		}	
	
		return nombreCaja;
	}
	/**
	 * Returns true when the parameter does not require a user, when the session already has a
	 * closing user, or when someone authenticates with the confirm-sale permission. That user is
	 * stored in the session and later sent as the operador parameter.
	 */
	private boolean solicitarUsuarioCierreParaTurnero() {
		if (!Parametro.getManagerInstance().isTurnosRequiereUsuario())
			return true;
		if (localSession.getUsuarioCierre() != null)
			return true;
		SegUsuario usuario = IdentifyController.isAuthorized("Ingrese usuario de atención",Acciones.CONFIRMAROPERACIONVENTA.toString());
		if (usuario != null){
			localSession.setUsuarioCierre(usuario);
			return true;
		}
		return false;
	}
	/**
	 * Tells the server to make the selected row's ticket the current one for this post. The local
	 * ticket, waiting count and customer are adopted only if the reply echoes the same number.
	 * llamarCliente runs after any reply, and only RestClientException is caught.
	 */
	public void set(){
		if (isColaNoDefinida()) {
			return;
		}
		
		if (!solicitarUsuarioCierreParaTurnero())
			return;
		
		detenerTimer();
		// These stay empty or zero when the grid has no selected row, which leads to the "nothing
		// to call" notice below.
		String numeroLlamar = "";
		Integer esperandoLlamar = 0;
		String clienteLlamar = ""; //idCliente actual
		
		if (getView()!=null && getView().getGridColas()!=null){       
			if (getView().getGridColas().getSelectedRow()!=null ) {
				// Get the cell selected in the grid 
				numeroLlamar = getView().getGridColas().getSelectedRow().getActual();
				
				esperandoLlamar = getView().getGridColas().getSelectedRow().getEsperandoEnFila();
				
				clienteLlamar=getView().getGridColas().getSelectedRow().getIdCliente();
		    }
		}		
		
		if (StringUtils.isBlank(numeroLlamar)) {			
			NotifierDialog.notify(
					"¡ATENCIÓN!", 
					"No hay pacientes a los que llamar para esta cola", 
					NotificationType.INFO);
			reactivarTimer();
			return;
		}
		
		final String puestoLlamar = localSession.getPuestoVenta().getNombreCorto();
		
		// For queue 2, ticket "15" and post "P1" this builds base +
		// "cola/2/set?numero=15&from=P1", followed by "&extraData=set" and the other diagnostic
		// parameters.
		String url = dataExtraGET(urlBaseTurnero + "cola/" + idColaActual + "/set?numero=" + urlEnc(numeroLlamar) + "&from=" + urlEnc(puestoLlamar), "set");
		try{
			SetResponse set =  rt.getForObject(url , SetResponse.class);
			String numeroRta = set.getNumero();
			    		
			if (set!= null && viewNotifyLine(set.getMessage(), set.getNumero())) {											
				NotifierDialog.notify(
						MessagesManager.tra("@@Configuration"), 
						MessagesManager.tra(set.getMessage(), new String[]{urlBaseTurnero}), 
						NotificationType.WARN);				
			}			
			
			if (StringUtils.isNotBlank(numeroRta) &&  numeroRta.equals(numeroLlamar))  {				
				setNumeroTurnoActual(numeroLlamar);
				haciendoFila = esperandoLlamar;
				idClienteActual = clienteLlamar;
				
			}		
			
			    llamarCliente();
			
		}catch (RestClientException e) {
			logger.error("Error mensaje set()", e);
			reactivarTimer();
			return;
		}				
		reactivarTimer();		
		return;	
	}
	
	
	/**
	 * Encodes a value as UTF-8 form data, so a space becomes "+". If the encoding is rejected, the
	 * raw value is returned.
	 */
	private String urlEnc(String value){
		try{
			return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
		}catch (UnsupportedEncodingException e) {
			logger.error("No se pudo encodear el valor " + value + " a URL.");
		}
		return value;
	}
	/**
	 * idNuevaCola is a 1-based position in grid order, not a queue id: 2 selects the second row's
	 * id. A position outside the grid leaves the current queue unchanged, and siguiente runs
	 * either way.
	 */
	public void irACola(int idNuevaCola) {
		
		int pos = 1;
		GridAnnotatedBuilder<VentasTurnosColasGridRow> gridActual = getView().getGridColas();
		Collection<VentasTurnosColasGridRow> rows = gridActual.getRows();
		for (VentasTurnosColasGridRow row : rows) {
			if (idNuevaCola == pos) {
				idColaActual = row.getId();
				row.setColaSeleccionada(true);
				break;
			}
			pos++;
		}
		siguiente();   	
		
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	public ICoreManager getCoreManager() {
		return coreManager;
	}
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}
	
	protected void onPerspectiveActivated() {
		System.out.println("********** onPerspectiveActivated"); 
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {		
	}
	
	private void detenerTimer(){
		desactivarTimer();
    }
	
	private void reactivarTimer(){
		activarTimer();
    }
	
    /**
     * Interrupting makes the thread's next sleep throw, which ends its loop. The field is cleared
     * here first, so that thread's catch block leaves it alone.
     */
    private void desactivarTimer(){
		if (timer != null) {
			timer.interrupt();
			
			timer = null;
			logger.info("********** Se desactiva  el Timer!");
			System.out.println("********** Se desactiva el Timer!");
		}
    }
   
    /**
     * The thread reloads the queues, sleeps for tiempo milliseconds and repeats until interrupted.
     * Its catch clears the field only if it is still the registered timer, so a newer thread
     * started in the meantime keeps its reference.
     */
    private void activarTimer(final java.lang.Integer tiempo){
        timer = new java.lang.Thread(new java.lang.Runnable(){
            @java.lang.Override
            public synchronized void run(){
        		try{            		
            		while (true) {
                       	cargarColas();
                       	java.lang.Thread.sleep(tiempo); 
            		}
            	}catch (java.lang.InterruptedException e) {
            		if (timer == java.lang.Thread.currentThread()) {
            			timer.interrupt();
            			timer = null;
            		}
				}
            }
        }, "timer");	    
 
        timer.start();                
    }

	@Override
	public void propertyChange(Preferences.PropertyChangeEvent event) {
	}

	public void okPressed() {
		
		
	}

	public void mousePressed() {
		GridAnnotatedBuilder<VentasTurnosColasGridRow> gridActual = getView().getGridColas();
		Collection<VentasTurnosColasGridRow> rows = gridActual.getRows();
		for (VentasTurnosColasGridRow row : rows) {

			int id = row.getId();
			
		}		
		
	}
	public void setIdColaActual(int idCola){
		this.idColaActual = idCola;
	}
	
	/**
	 * Marks only the current queue's row as selected, clears the flag on every other row, focuses
	 * its "actual" cell and refreshes the grid.
	 */
	public void actualizarColas(){
	
		GridAnnotatedBuilder<VentasTurnosColasGridRow> gridActual = getView().getGridColas();
		Collection<VentasTurnosColasGridRow> rows = gridActual.getRows();
		for (VentasTurnosColasGridRow row : rows) {
			
			if (row.getId() ==  idColaActual) {
				row.setColaSeleccionada(true);
				
				view.getGridColas().selectCell(row,"actual");
                view.getGridColas().forceFocus();             
                view.getGridColas().getSelectedRow();
				
			}
			else{
				row.setColaSeleccionada(false);				
			}
		}			
	    getView().getGridColas().refresh();    
 		    	
	}
	
	/**
	 * Re-reads the current ticket for this post with no queue movement. The customer id is reset
	 * to null and set again only if the reply carries a non-empty one, then llamarCliente runs and
	 * polling restarts.
	 */
	public void actual(){
		
		if (isColaNoDefinida()) return; 
		
		if (!solicitarUsuarioCierreParaTurnero())
			return;	
		detenerTimer();
		final String puesto = localSession.getPuestoVenta().getNombreCorto();
		String url = dataExtraGET(urlBaseTurnero + "cola/" + idColaActual + "/actual?from=" + urlEnc(puesto), "actual");
		try{
			logMensajeEnviado(url);
			ActualResponse ar = rt.getForObject(url, ActualResponse.class);
				    		
				setNumeroTurnoActual(ar.getCurrent());		
				haciendoFila = ar.getWaiting_in_line();
				idClienteActual = null;
				
				if (ar.getId_cliente() != null && !ar.getId_cliente().isEmpty()) {					
					idClienteActual = ar.getId_cliente();					
				}
				if (ar!= null && viewNotifyLine(ar.getMessage(), ar.getCurrent())) {					
					NotifierDialog.notify(
							MessagesManager.tra("@@Configuration"), 
							MessagesManager.tra(ar.getMessage(), new String[]{urlBaseTurnero}), 
							NotificationType.WARN);					
				}
			
		}catch (RestClientException e) {
			logger.error("Error mensaje actual()", e);
			reactivarTimer();   
			return;
		}			
		
		if (idClienteActual != null){
			String mensaje = "Mensaje Recibido: siguiente()"+
                    "\n  Id    Cliente: " + idClienteActual + 
                    "\n  Número Actual: " + numeroTurnoActual +
                    "\n  Caja   Actual: " +  idColaActual + 
                    "\n  Esperando en Fila: " + haciendoFila;
			System.out.println("********** " + mensaje);
			logger.info(mensaje);			
		}
		llamarCliente();
		reactivarTimer();	
	}
	
	private void logMensajeEnviado( String url){
		logger.debug(url);
	}
	
	/**
	 * Requires the closing user when the parameter demands it. anterior skips that check.
	 */
	public void siguiente(){
		if (!solicitarUsuarioCierreParaTurnero())
			return ;
		
		movimientoEnCola(SiguienteResponse.class, new SiguienteResponse().getEndpointName());	
	}
	
	public void anterior(){
		movimientoEnCola(AnteriorResponse.class, new AnteriorResponse().getEndpointName());	
	}
	
	/**
	 * The endpoint name comes from a fresh response instance. For queue 2 and post "P1" the URL is
	 * base + "cola/2/" + endpointName + "?from=P1", tagged with extraData set to the same name.
	 * The reply replaces ticket, waiting count and customer in the same way actual does.
	 */
	public <TR extends TurnerResponse> void movimientoEnCola(Class<TR> turnerClass, String endpointName){
		if (isColaNoDefinida())  return; 
		detenerTimer();
		final String puesto = localSession.getPuestoVenta().getNombreCorto();
		String url = dataExtraGET(urlBaseTurnero + "cola/" + idColaActual + "/" + endpointName + "?from=" + urlEnc(puesto), endpointName);
		
		logMensajeEnviado(url);
		try{
			TurnerResponse tr =  rt.getForObject(url , turnerClass);
			
			setNumeroTurnoActual(tr.getCurrent());
			haciendoFila = tr.getWaiting_in_line();
			idClienteActual = null;
			
			if (tr.getId_cliente() != null && !tr.getId_cliente().isEmpty()) {					
				idClienteActual = tr.getId_cliente();					
			}
			if (tr!= null && viewNotifyLine(tr.getMessage(), tr.getCurrent())) {
				
				NotifierDialog.notify(
						MessagesManager.tra("@@Configuration"), 
						MessagesManager.tra(tr.getMessage(), new String[]{urlBaseTurnero}), 
						NotificationType.WARN);				
			}
			
		}catch (RestClientException e) {
			logger.error("Error mensaje " + endpointName + "()", e);
			reactivarTimer();   
			return;
		}		
		
		if (idClienteActual != null){
			String mensaje = "Mensaje Recibido: " + endpointName  + "()" +
					          "\n  Id    Cliente: " + idClienteActual + 
					          "\n  Número Actual: " + numeroTurnoActual +
					          "\n  Caja   Actual: " +  idColaActual + 
					          "\n  Esperando en Fila: " + haciendoFila;
			System.out.println("********** " + mensaje);
			logger.info(mensaje);			
		}
		
		llamarCliente();
		reactivarTimer();	
	}

	
}
