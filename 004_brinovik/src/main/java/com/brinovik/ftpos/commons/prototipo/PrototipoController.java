package com.brinovik.ftpos.commons.prototipo;

import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.prototipo.PrototipoSearchDialog;
import com.brinovik.ftpos.commons.search.prototipo.PrototipoSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 	Controlador de todos los prototipos mostrados en UI
 */
public class PrototipoController{
	private transient Logger logger = Logger.getLogger(PrototipoController.class);
	
	/** CORE MANAGER **/
	protected IPrototipoCoreManager prototipoCoreManager;
	
	@Autowired
	protected ICoreManager coreManager;
	
	/**
	 * Cleared after an accepted dialog. While it is true, the dialog never opens in automatic
	 * mode, even with validacionAutomatica set.
	 */
	protected boolean modificadoRecibidas = false;
	
	protected boolean validacionAutomatica = false;
	
	public void setPrototipoCoreManager(IPrototipoCoreManager pcm) {
		prototipoCoreManager = pcm;
	}
	
	/** WRAPPERS DE mostrarPrototipo **/
	
	/*
	 * Wrapper para mostar todos los prototipos apenas se selecciona un cliente en una operacion CT
	 */
	public PrototipoModel mostrarPrototipos(Operacion operacion, Valor valor, boolean soloEntidadesValor, boolean soloInvalidos) {
		// Same as the five-argument form with soloIncompletos false.
		return mostrarPrototipos(operacion, valor, soloEntidadesValor, soloInvalidos, false);		
	}
	
	/*
	 * Wrapper para mostar todos los prototipos apenas se selecciona un cliente en una operacion CT
	 */
	public PrototipoModel mostrarPrototipos(Operacion operacion, Valor valor, boolean soloEntidadesValor, boolean soloInvalidos, boolean soloIncompletos) {
		// The entities feed both the prototype lookup and the dialog, so they are extracted first.
		Collection<Entidad> entidades = prototipoCoreManager.extraerEntidades(operacion, valor, soloEntidadesValor);
		List<Prototipo> prototipos = prototipoCoreManager.buscarPrototipos(operacion, valor, entidades);
		return activarPrototipos(operacion, entidades, prototipos, valor, soloInvalidos, soloIncompletos);
	}
	
	/*
	 * Wrapper para mostar todos los prototipos apenas se carga un item en una operacion IT
	 */
	public PrototipoModel mostrarPrototipos(TipoOperacion tipoOperacion, ItemValor itemValor, Integer cantMax, Boolean codeBarReader) {
		// Passes a null Operacion and soloInvalidos false, so extraerEntidades receives a null
		// operation here.
		return mostrarPrototipos(tipoOperacion, null, itemValor, cantMax, false, codeBarReader);
	}

	public PrototipoModel mostrarPrototipos(Operacion operacion, ItemValor itemValor,Integer cantidadMaxima, boolean soloInvalidos, Boolean codeBarReader) {
		return mostrarPrototipos(operacion.getTipoOperacion(), operacion, itemValor, cantidadMaxima, soloInvalidos, codeBarReader);
	}

	/*
	 * Wrapper para mostar todos los prototipos apenas se carga un item en una operacion IT
	 */
	private PrototipoModel mostrarPrototipos(TipoOperacion tipoOperacion, Operacion operacion, ItemValor itemValor, Integer cantidadMaxima, boolean soloInvalidos, Boolean codeBarReader) {
		Collection<Entidad> entidades = prototipoCoreManager.extraerEntidades(operacion, null, false);
		List<Prototipo> prototipos = prototipoCoreManager.buscarPrototipos(tipoOperacion, operacion, itemValor, entidades);

		//filtramos para que solo se utilice lo que realmente se pueda mostrar (para casos de Item Valor)
		List<Prototipo> prototiposItem = new ArrayList<Prototipo>(prototipos.size());
		for(Prototipo prototipo : prototipos) {
			if(prototipo.isItem()) {
				prototiposItem.add(prototipo);
			}
		}
		return activarPrototipos(operacion, entidades, prototiposItem, itemValor, cantidadMaxima, soloInvalidos, codeBarReader);
	}
	
	@Deprecated
	private boolean habilitado(Prototipo prototipo) {
		if (Parametros.Trazabilidad.NADA.equals(Parametro.getManagerInstance().getTrazabilidad()) && prototipoCoreManager.isPrototipoTZ(prototipo)) {
			return false;
		}
		return true;
	}
	
	/*
	 * Llama a agregarDatosAdicionales del manager y prepara los datos para ser mostrados en la ventana de ingreso de datos adicionales. 
	 */
	public PrototipoModel activarPrototipos(Operacion operacion, 
			Collection<Entidad> entidades, Collection<Prototipo> prototipos, ItemValor itemValor,
			Integer cantidadMaxima, boolean soloInvalidos, Boolean codeBarReader) 
	{
		PrototipoModel retval = null;
		
		// Null or empty prototypes return null without calling the manager or opening a dialog.
		if (prototipos != null && !prototipos.isEmpty()) {
			prototipoCoreManager.agregarDatosAdicionales(operacion, prototipos, itemValor, cantidadMaxima, false);
		
			List<PrototipoDatoAdicional> pdaAMostrar = prototipoCoreManager.getDatosAdicionales(itemValor, prototipos);

			if (soloInvalidos) {
				//filtramos los invalidos
				pdaAMostrar = prototipoCoreManager.validarPrototipos(pdaAMostrar);
			}
			
			// initData and llenarDatosTrazabilidad get the list after filtering, so only the rows
			// to be shown are initialised.
			prototipoCoreManager.initData(pdaAMostrar, cantidadMaxima);
			
			prototipoCoreManager.llenarDatosTrazabilidad(itemValor, pdaAMostrar);
			
			retval = mostrarVentanaPrototipos(operacion, pdaAMostrar, entidades, codeBarReader);
		}
		
		return retval;
	}
	
	/*
	 * Llama a agregarDatosAdicionales del manager y prepara los datos para ser mostrados en la ventana de ingreso de datos adicionales. 
	 */
	public PrototipoModel activarPrototipos(Operacion operacion, 
			Collection<Entidad> entidades, Collection<Prototipo> prototipos, Valor valor,
			boolean soloInvalidos) 
	{
		return activarPrototipos(operacion, entidades, prototipos, valor, soloInvalidos, false);
	}
	
	/*
	 * Llama a agregarDatosAdicionales del manager y prepara los datos para ser mostrados en la ventana de ingreso de datos adicionales. 
	 */
	public PrototipoModel activarPrototipos(Operacion operacion, 
			Collection<Entidad> entidades, Collection<Prototipo> prototipos, Valor valor,
			boolean soloInvalidos, boolean soloIncompletos) 
	{
		PrototipoModel retval = null;
		
		if (prototipos != null && !prototipos.isEmpty()) {
			prototipoCoreManager.agregarDatosAdicionales(operacion, prototipos, valor, false);

			//obtenemos los datos adicionales que se tienen que mostrar
			List<PrototipoDatoAdicional> pdaAMostrar = prototipoCoreManager.getDatosAdicionales(valor, prototipos);
			//obtenemos tambien los de los items
			for (ItemValor iv : valor.getItemsValor()) pdaAMostrar.addAll(prototipoCoreManager.getDatosAdicionales(iv, prototipos));
			
			if (soloInvalidos) {
				//filtramos los invalidos
				pdaAMostrar = prototipoCoreManager.validarPrototipos(pdaAMostrar);
			}
			// Both filters can apply. The invalid filter runs first, then the incomplete filter
			// runs on what remains.
			if(soloIncompletos) {
				pdaAMostrar = prototipoCoreManager.listaPrototiposIncompletosValor(pdaAMostrar);
			}
			
			// There is no maximum quantity at value level, so null is passed.
			prototipoCoreManager.initData(pdaAMostrar, null);
			
			retval = mostrarVentanaPrototipos(operacion, pdaAMostrar, entidades, false);
		}
		
		return retval;
	}
	
	/*
	 * Muestra y modifica los parametros retorna el modelo si el dialog es aceptado
	 */
	public PrototipoModel mostrarVentanaPrototipos(Operacion operacion, List<PrototipoDatoAdicional> lista, Collection<Entidad> entidades, Boolean codeBarReader) {
		// lista must not be null, because isEmpty runs before the null check in
		// tieneDatosAdicionalesConDetalleVisible. The method returns null without a dialog when
		// nothing has a visible detail.
		if (lista.isEmpty())
			return null;
		if(!tieneDatosAdicionalesConDetalleVisible(lista)){
			return null;
		}
		
		// Sorts the caller's list in place, then shows a reversed copy, so the dialog lists
		// entries in descending natural order.
		Collections.sort(lista);
		List<PrototipoDatoAdicional> revList = new ArrayList<PrototipoDatoAdicional>(lista);
		Collections.reverse(revList);
		
		// Automatic mode needs validacionAutomatica, no pending edits, and every prototype being a
		// TZ one. A single non-TZ prototype forces the interactive dialog.
		boolean automatico = false;
		if (validacionAutomatica && !modificadoRecibidas) {
			automatico = true;
		}

		for(PrototipoDatoAdicional prototipoDatoAdicional : revList){
			Prototipo prototipo = prototipoDatoAdicional.getPrototipo();
			if(!prototipoCoreManager.isPrototipoTZ(prototipo)){
				automatico = false;
				break;
			}
		}
		// Each entity's node links are reloaded for the session node while the dialog is open; its
		// mapped set is put back after, so the (cached) entity can still be reattached to a session.
		Map<Entidad, Set<NodoPorEntidad>> nodosMapeados = new IdentityHashMap<>();
		if (entidades != null && !entidades.isEmpty()) {
			for (Entidad entidad : entidades) {
				Collection<? extends NodoPorEntidad> nodosPorEntidad = coreManager.getNodoManager().getNodoPorEntidadManager().findAllNodoPorEntidadByEntidad(entidad, coreManager.getNodoManager().getNodoSesion());
				nodosMapeados.putIfAbsent(entidad, entidad.getNodosPorEntidad());
				entidad.setNodosPorEntidad(new HashSet<NodoPorEntidad>(nodosPorEntidad));
			}
		}
		PrototipoDialog pd = new PrototipoDialog(getCurrentShell(), operacion, entidades, revList, "Datos Adicionales", prototipoCoreManager, codeBarReader);
		// Automatic mode uses show(), otherwise open() is used. A return code of 0 counts as
		// accepted.
		boolean open = automatico ? pd.show() == 0 : pd.open() == 0; 
		nodosMapeados.forEach(Entidad::setNodosPorEntidad);
		
		// Non-primitive values are written back only on acceptance. Cancelling returns null and
		// leaves modificadoRecibidas unchanged.
		if (open) {
			modificadoRecibidas = false;
			//Setear valor correspondiente a cada dato adicional no primitivo (texto / entero / double   o  Fecha )
			prototipoCoreManager.setearDatosNoPrimitivos(revList);
			return pd.getModel();		
		}
		
		return null;
	}
	
	/**
	 * True as soon as any detail of any dato adicional is visible. Null or empty detail sets are
	 * skipped.
	 */
	private boolean tieneDatosAdicionalesConDetalleVisible(List<PrototipoDatoAdicional> lista) {
		if(lista == null){
			return false;
		}
		for (PrototipoDatoAdicional pda : lista){
			Set<? extends PrototipoDatoAdicionalDetalle> detalle = pda.getDetalle();
			if(detalle != null && !detalle.isEmpty()){
				for(PrototipoDatoAdicionalDetalle pdad : detalle){
					if(pdad.getPrototipoDetalle().isVisible()){
						return true;
					}
				}
				
			}
		}
		return false;
	}
	
	/**
	 * retorna la shell activa actual
	 *  
	 * @return Shell
	 */
	protected Shell getCurrentShell() {
		// Prefers the current thread's display when it has an active shell, otherwise the default
		// display. Returns null when the chosen display has no active shell.
		logger.debug("Used " + ((Display.getCurrent() != null) && (Display.getCurrent().getActiveShell() != null)? "Display.getCurrent()" : "Display.getDefault()"));
		Display display = (Display.getCurrent() != null) && (Display.getCurrent().getActiveShell() != null) ? Display.getCurrent() : Display.getDefault();
		logger.debug("Display" + ((display != null) && (display.getActiveShell() != null)? ".getActiveShell().getShell()" : " = null" ));
		
		Shell shell1 = (display != null) && (display.getActiveShell() != null) ? display.getActiveShell().getShell() : null;
		Shell shell2 = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null ? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() : null;
		
		logger.debug("shell1" + (shell1 == shell2? "==" : "!=") + "shell2");
		return shell1;
	}
	
	public List<Prototipo> seleccionarPrototipos(Boolean item){
		PrototipoSearchDialog prototipoSearchDialog = new PrototipoSearchDialog(getCurrentShell(),prototipoCoreManager.getPrototipoManager(), item);
		List<PrototipoSearchGridRow> prototiposRow = prototipoSearchDialog.myShow();
		List<Prototipo> prototipos = new ArrayList<Prototipo>(prototiposRow.size());
		// Keeps the row order chosen in the search dialog.
		for (PrototipoSearchGridRow row : prototiposRow){
			prototipos.add(row.getPrototipo());
		}
		return prototipos;
	}
	
	
	/**
	 * La carga de los datos adicionales se hace mediante un cache parcial que aqui se limpia
	 */
	public void reset() {
		prototipoCoreManager.clearPartialCache();
	}

	/**
	 * Puede ser utilizado para validacion de conjunto de valores 
	 *  */
	public boolean validaPrototipo(Collection<? extends Valor> valores){
		
		//para acumular todos los pda necesarios a validar y chequear y notificar si se completaron
		
		List<PrototipoDatoAdicional> pdaInvalidos = new ArrayList<PrototipoDatoAdicional>();
		
		// Invalid data from all values is gathered first, so one warning and one dialog cover all
		// of them.
		for (Valor valor:valores){
			
			pdaInvalidos.addAll(prototipoCoreManager.validarPrototipos(valor,true));
			
		}

		// Returns false only when some data was invalid and the dialog gave no result. With
		// nothing invalid, it returns true without showing anything.
		if(!pdaInvalidos.isEmpty()){
			NotifierDialog.notify("@@AdditionalData", "@@TheresInvalidDataPleaseVerifyAllRequiredData", NotificationType.WARN);
			return mostrarVentanaPrototipos(null, pdaInvalidos, null , false) != null;
		}
		
		return true;
	}

	/**
	 * Links the value's entity and loads the lazily fetched datos adicionales before the prototype
	 * lookup. itemValor and its valor must not be null.
	 */
	public PrototipoModel openPrototipo(TipoOperacion tipoOperacion, ItemValor itemValor, Integer cantidadMaxima, Boolean codeBarReader) {
    	//se asocia la entidad del valor para el prototipo
    	
		coreManager.getGenericEntidadManager().setEntidadValor(itemValor.getValor(), itemValor.getValor().getEntidadThin());
		
		coreManager.getItemValorManager().initialize(itemValor, itemValor.getDatosAdicionales());//forzando carga perezosa
		
		return mostrarPrototipos(tipoOperacion, itemValor, cantidadMaxima, codeBarReader);
	}
	
	
	public boolean validarTZrepetidos(List<? extends Valor> pedidos){
		List<EventoTrazabilidad> eventosTz = new ArrayList<EventoTrazabilidad>();
		for (Valor p : pedidos){
			// Null entries in pedidos are skipped. Trazabilidad events are loaded before they are
			// collected.
			if (p != null)
			for (ItemValor iv : p.getItemsValor()){
				coreManager.getItemValorManager().initialize(iv, iv.getEventosTrazabilidad());
				eventosTz.addAll(iv.getEventosTrazabilidad());
			}
		}
		// Returns true when the manager reports a repeated event, and false when it returns null.
		EventoTrazabilidad eventoTz = prototipoCoreManager.validarTZrepetidosConfirmar(eventosTz);
        if (eventoTz!=null){
        	return true;
        }
        return false;
		
	}
}
