/*
 * Checks and loads the lot and unit traceability data on the items of a sales operation. init
 * registers two handlers with Publisher. One runs before an operation is confirmed and cancels it
 * when validarTZ fails. The other runs when an item is selected: it can load lots automatically
 * and write them to the item as traceability events, and it opens the lot dialog when the selected
 * quantities do not match. Both handlers call coreManager and productoManager, so the setters must
 * run before any event arrives; the constructor stores the newest instance in the static INSTANCE.
 */
package com.brinovik.ftpos.plugin.ventas.trazabilidad;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.lote.EventoTzSearchVentasDialog;
import com.brinovik.ftpos.commons.dialog.lote.EventoTzSearchVentasGridRow;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.UTporLotesAutomatico;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.totales.TotalesController;
import com.brinovik.ftpos.plugin.ventas.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

public class TrazabilidadLoteVentasController {
	
	/**
	 * Kept for the life of the controller and handed to UTporLotesAutomatico on every selection
	 * event; this class never clears it, so whatever the loader puts in it carries over from one
	 * selection to the next.
	 */
	private final List<EventoTzSearchVentasGridRow> rowsForSelectedUnidadesTrazables = new ArrayList<EventoTzSearchVentasGridRow>() ;

	private transient Logger logger = Logger.getLogger(TrazabilidadLoteVentasController.class);
	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently built
	 * controller, or null before any is built.
	 */
	private static TrazabilidadLoteVentasController INSTANCE;
	

	public TrazabilidadLoteVentasController(){
		INSTANCE = this;
	}

	
	public static TrazabilidadLoteVentasController getInstance() {
		return INSTANCE;
	}
		
	
	public void init() {
		
		// Annulments skip validation; for any other operation, a false result from validarTZ
		// cancels the confirmation.
		Publisher.addHandler(new EventHandler<OperacionPreConfirm>(OperacionPreConfirm.class) {
			@Override
			public void preEvent(OperacionPreConfirm e) {
				TrazabilidadLoteVentasController.this.logger.debug("PRE Confirmar operacion");
				Operacion operacion = e.getSource().getOperacion();
				// no verifico la anulacion
				if(!operacion.isAnulacion()){
					if(!validarTZ(e.getSource()))
						e.cancelar();
				}
			}
		});
	
		
		Publisher.addHandler(new EventHandler<TrazabilidadLoteItemValorSelection>(TrazabilidadLoteItemValorSelection.class) {
			@Override
			public void runEvent(TrazabilidadLoteItemValorSelection e) {
				// A null flag on the event counts as false, that is, not read from a barcode
				// scanner.
				boolean desdeLectorBarras=false;
				if (e.getDesdeLectorBarras() != null) {
					desdeLectorBarras = e.getDesdeLectorBarras();
				}
				
				//cargaUTporLotesAutomatico
				List<EventoTzSearchVentasGridRow> newRows = new ArrayList<EventoTzSearchVentasGridRow>();
				try {
					EventoTzSearchVentasDialog.isLote=true;
					Operacion operacion = e.getSource();
					// Automatic loading needs three things together: the global parameter is on,
					// the item is traced by lot, and the receipt is still in the TEMPORAL state.
					boolean esLote = esTrazableLote(operacion.getTipoOperacion(), e.getItem()); 
			    	if (ParametroProvider.getInstance().getCargaDeLotesAutomatico() && esLote && isOperacionTemporal(operacion)) {
			    		
			    		IUnidadTrazableManager utm = (IUnidadTrazableManager) productoManager.getUnidadTrazableManager();
						ItemValor item =e.getItem();
						Producto producto = item.getProducto();
						//Parametros de search
						Calendar vencimiento = null;;
						String textoBusqueda = null;
						// Fetches the candidate lots for the product. The search text and the
						// expiry filter are both passed as null, and the search is limited to the
						// parent nodes given by the node manager.
						List<UnidadTrazable> unidadesTrazables = utm.getUnidadesTrazablesLotePorProducto(producto,textoBusqueda, vencimiento, esLote, true, coreManager.getNodoManager().getParentNodes());  				
						
						// These locals are passed by value, and BigDecimal is immutable, so the
						// loader cannot change them here; its results come back only through
						// newRows and the shared list.
						BigDecimal cantidadSeleccionada=BigDecimal.ZERO;
						boolean isSelected =false;
						boolean rowSelect =false;
						
						UTporLotesAutomatico utLoteAutomatico = new UTporLotesAutomatico() ;
						utLoteAutomatico.cargaUTporLotesAutomatico(newRows, unidadesTrazables, cantidadSeleccionada, isSelected, rowSelect,item,esLote,rowsForSelectedUnidadesTrazables );
						
			    	}
								
			    } catch ( Exception e1) {
			    	logger.error("Error en cargaUTporLotesAutomatico() de TrazabilidadLoteVentasController\n" +e1.getMessage());
				}
			    
			    //verifica si se cargo correctamente el lote del Item ya sea manual o automatica 
			    //muchas veces las cantidades controladas temporales llegan con "4" y las seleccionadas son "4.0" 
			    boolean cargaOK=false;
			    if (!newRows.isEmpty() ) {
				    try {
				    	EventoTzSearchVentasDialog.isLote=true;
				    	BigDecimal cantidadSeleccionada=BigDecimal.ZERO;
						Operacion operacion = e.getSource();
						ItemValor item =e.getItem();
						
				    	// The item's existing events are replaced only when the combined stock of
				    	// the rows covers the control quantity; otherwise the item is left
				    	// unchanged.
				    	if (hayStockSuficiente (item, newRows)) {
					    	boolean clearETz = false;
					    	// Iterates over a copy because removeEventoTrazabilidad changes the
					    	// collection being walked.
					    	for (EventoTrazabilidad et : new ArrayList<EventoTrazabilidad>(item.getEventosTrazabilidad())) {
								item.removeEventoTrazabilidad(et);
								clearETz =true;
							}
					    	if (clearETz) {
					    		item.clearEventosTrazabilidadEliminados();
					    	}
							for (EventoTzSearchVentasGridRow evTz : newRows) {
								BigDecimal cantidadUTz = evTz.getCantidadSeleccionada();
								// Rows for which BigDecimalUtils.positive is false create no event
								// and add nothing to the selected total.
								if (BigDecimalUtils.positive(cantidadUTz)) {
									UnidadTrazable utz =  evTz.getUnidadTrazable();
									cantidadSeleccionada=cantidadSeleccionada.add(cantidadUTz);
									EventoTrazabilidad et = item.addEventoTrazabilidad(operacion);
									et.setUnidadTrazable(utz);
									et.setCantidad(cantidadUTz);
								}
							}
							if (item.getEventosTrazabilidad() != null && !item.getEventosTrazabilidad().isEmpty()) {
								
								// The temporary controlled quantity, when present, takes the place
								// of the item quantity as the target to match.
								BigDecimal cantidadControl = item.getCantidad();
								if (item.getCantidadControladaTemporal() != null ) {
									cantidadControl =item.getCantidadControladaTemporal();
								}
								// equals depends on scale, so 4 and 4.0 are not equal; compareTo
								// ignores scale (new BigDecimal("4").compareTo(new
								// BigDecimal("4.0")) is 0), which is why the second check below
								// can still succeed.
								if (cantidadControl.equals(cantidadSeleccionada)) {
									cargaOK=true;
								}
								if (!cargaOK && cantidadControl.compareTo(cantidadSeleccionada) == 0) {
									cargaOK=true;
								}
								if (!cargaOK && BigDecimalUtils.equals(cantidadControl, cantidadSeleccionada)) {
									cargaOK=true;
								}
							}
				    	}
			    	} catch (Exception e1) {
				    	logger.error("Error en cargaUTporLotesAutomatico() de TrazabilidadLoteVentasController\n" +e1.getMessage());
					}
			    }

				// abrimos el dialogo de lotes si se fuerza la apertura o si no tiene UT asignadas completas
				if (!cargaOK && (e.isForzarApertura() || !tieneUTsAsignadasCompletas(e.getItem(), e.getSource().getTipoOperacion()))) {
					openLoteDialog(e.getSource(), e.getItem(), e.getTzScanned(), e.getItems(), e.getItemsCompOriginal(), e.isCrearNuevoET(), desdeLectorBarras);
				}
			}

			// Adds the stock of every row whose stock passes BigDecimalUtils.positive and compares
			// the sum with the control quantity; for example, rows with stock 3, -1 and 2 give 5,
			// which covers a control quantity of 4.
			private boolean hayStockSuficiente(ItemValor item, List<EventoTzSearchVentasGridRow> newRows) {
				
		    	BigDecimal stock =BigDecimal.ZERO;
		    	for (EventoTzSearchVentasGridRow evTz : newRows) {
		    		if (BigDecimalUtils.positive(evTz.getStock())) {
						stock=stock.add(evTz.getStock());
					}
		    	}
		    	BigDecimal cantidadControl = item.getCantidad();
				if (item.getCantidadControladaTemporal() != null ) {
					cantidadControl =item.getCantidadControladaTemporal();
				}
				
				if (BigDecimalUtils.biggerOrEquals(stock, cantidadControl)) {
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	
	/**
	 * Initializes the traceable-unit manager with the item's events; an item with no events counts
	 * as incomplete at once. Otherwise the prototype manager sets up the quantity control for this
	 * operation type, and the item's isCantidadTZValida flag gives the answer.
	 */
	private boolean tieneUTsAsignadasCompletas(ItemValor item, TipoOperacion tipoOperacion) {
		
		IUnidadTrazableManager utm = (IUnidadTrazableManager) productoManager.getUnidadTrazableManager();
		utm.initialize(item, item.getEventosTrazabilidad());
		if(CollectionUtils.isEmpty(item.getEventosTrazabilidad())) {
			return false;
		}
		
		IPrototipoCoreManager protMan = coreManager.getValorManager().getPrototipoCoreManager();
		protMan.setControlarCantidadTZ(item, tipoOperacion);
		
		return item.isCantidadTZValida();
	}


	/**
	 * Any exception while reading the receipt state is logged and counts as not temporary, which
	 * turns off automatic lot loading.
	 */
	private boolean isOperacionTemporal(Operacion operacion) {
		try {
			return operacion.getComprobante().isEstadoTEMPORAL();
		} catch (Exception e) {
			logger.warn("Error al verificar si la operación es temporal", e);
			return false;
		}
	}


	/**
	 * Returns whatever the dialog's myShow returns, or null without showing anything when the item
	 * is traced neither by unit nor by lot. When the user ticks the no-ask-again option, the
	 * operation's expiry prompt is switched off.
	 */
	public List<EventoTzSearchVentasGridRow> openLoteDialog(Operacion operacion, ItemValor item, DatosTrazabilidad tzScanned
			, List<ItemValor> itemsValor, List<ItemValor> itemsCompOriginal, boolean crearNuevoET, boolean desdeLectorBarras) {
		
		boolean isTrazableUnidad= esTrazableUnidad(operacion.getTipoOperacion(),item);
		// Unit tracing takes priority: an item that qualifies for both kinds is opened as a unit,
		// not a lot.
		boolean isTrazableLote = !isTrazableUnidad && esTrazableLote(operacion.getTipoOperacion(),item) ;
		
		boolean permitirBuscarUnidadesTrazables= abreBusqueda (operacion); 
		
		if (!isTrazableUnidad && !isTrazableLote) {
			// no abro el dlg
			return null;
		}
		
		boolean isLote = isTrazableLote;
		
		RCPUtils.doEvents();
		EventoTzSearchVentasDialog utVentasDialog = new EventoTzSearchVentasDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				(IUnidadTrazableManager) productoManager.getUnidadTrazableManager(), coreManager, 
				item, 
				tzScanned, 
				desdeLectorBarras,
				itemsValor,
				itemsCompOriginal,
				isLote,
				permitirBuscarUnidadesTrazables,
				crearNuevoET);		

        // Hands the dialog every item on the receipt so that units can be checked across the whole
        // receipt, not only against this item.
        utVentasDialog.setAllItemsForUTCheck(operacion.getComprobante().getItemsValor());    		
        utVentasDialog.setNoVolverAPreguntar(operacion.isNoVolverAPreguntarVencimientoTz());

		List<EventoTzSearchVentasGridRow> eventos=utVentasDialog.myShow(); 
		
		// This only ever sets the flag to true; the operation's existing setting is never turned
		// off here.
		if(utVentasDialog.isNoVolverAPreguntar()){
			operacion.setNoVolverAPreguntarVencimientoTz(true);
		}
		return  eventos;
	}


	/**
	 * Searching for traceable units is allowed for every operation except annulments.
	 */
	private boolean abreBusqueda(Operacion operacion) {
		if(operacion.isAnulacion()) {
			return false;
		}	
			
		return true;
	}

	
	/**
	 * Works in three stages. A first pass stops at the first item with invalid quantities, an
	 * invalid unit or lot, a unit already used, or a lot over its stock. Only if nothing is
	 * flagged, a second pass looks for the same unit entered twice. The findings then choose a
	 * notice and a dialog. It returns true only when no stage finds a problem.
	 */
	private boolean validarTZ(OperacionModel model) {
		
		boolean clonarOperacionTemporal = model.isClonarOperacionTemporal();
		List<Valor> comprobantesRescatados= model.getComprobantesRescatados();
		
		TipoOperacion tipoOperacion = model.getOperacion().getTipoOperacion();
		Set<? extends ItemValor> items =  model.getOperacion().getComprobante().getItemsValor();
		
		ItemValor itemTzUnidad = null;
		ItemValor itemTzLote = null;
		
		UnidadTrazable utUtilizada = null;
		
		Map<UnidadTrazable,BigDecimal> ut2cantidadTotal = new HashMap<UnidadTrazable,BigDecimal>();
		
		for (ItemValor iv : items) {
			// When obtenerItemComprobanteVale returns an item, that item is validated in place of
			// the receipt line.
			ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(iv);
			ItemValor item = (ivVta != null)? ivVta : iv;
			
			IUnidadTrazableManager managerUT= (IUnidadTrazableManager) productoManager.getUnidadTrazableManager();
			managerUT.initialize(item, item.getEventosTrazabilidad());
			IPrototipoCoreManager protMan = coreManager.getValorManager().getPrototipoCoreManager();
			IPrototipoCoreManager.TipoTrazabilidad tipoTZ = protMan.isProductoTrazable(item, model.getOperacion().getTipoOperacion(), item.getValor().getSubTipoValor());
			
			if(IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)){
				continue;
			}

			// Must run before isCantidadTZValida is read, because it sets up the quantity control
			// for this operation type.
			protMan.setControlarCantidadTZ(item, tipoOperacion);
			
			// Flags the item under its kind of tracing and leaves the item loop at once, so later
			// items are not checked.
			if (!item.isCantidadTZValida()){
				NotifierDialog.notify("Datos TRAZABILIDAD", "Cantidades inconsistentes.", NotificationType.WARN);

				if(IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ)) {
					itemTzLote= item;
				}else {		
					itemTzUnidad = item;
				}
				break;
			}
			
			// In this loop a lot event always ends with continue unless it breaks first. A unit
			// event reaches the final break only after it has been found already used, so that
			// break fires only together with utUtilizada.
			for (EventoTrazabilidad et : item.getEventosTrazabilidad()) {
				UnidadTrazable ut =et.getUnidadTrazable();
				if(ut==null){
					continue;
				}
				
				if(IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ)) {
					if(!ut.isDatosValidosLote()) {
						itemTzLote= item;
						break;
					}
				} else if(!ut.isDatosValidos()) {
					itemTzUnidad = item;
					break;
				}
				
				if(!IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ)) {
					// valido que la UT no esta utilizada en transacciones confirmadas (excepto si es una U T generada a partir de este vale) 

					try {
						// cargo dependencia vale-utilizado 
						coreManager.getItemValorManager().fillItemsValorRelacionOrigen(item);
						
						// A unit that matches one on an origin item, or on a rescued receipt when
						// the operation is being cloned, is accepted even if it is used elsewhere.
						if (unidadTrazableIgualOrigen(ut, item.getItemsValorRelacionOrigen(),comprobantesRescatados, clonarOperacionTemporal)) {
							// es una TZ de un vale que se uso 
							continue;
						}

						// Units that unidadTrazableUtilizada does not report as used are accepted.
						if(!unidadTrazableUtilizada(ut)) {
							continue;
						} 
						
						// Accepted when a stored event for this unit has the same id as the event
						// being checked.
						if(esMismoItemET(et) ){
							// se cargo el mismo evento de trazabilidad mas de una vez!
							continue;
						}
						
						// hay una UT ya utilizada!
						itemTzUnidad = item;
						utUtilizada = ut;

					} catch (Exception e) {
						// A failure while loading the origin relations is logged, and that event
						// is treated as acceptable.
						logger.error("Error de inicialización ItemValorRelacion " + e.getMessage());
						continue;
					}						
				} else if(IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ)) {
					// The totals map is shared by all items, so quantities add up per lot across
					// the whole receipt: if a lot already totals 3 and another event adds 4, the
					// total 7 is over a stock of 6.
					BigDecimal totalLote= BigDecimalUtils.sum( ut2cantidadTotal.get(ut) ,et.getCantidad());
					ut2cantidadTotal.put(ut, totalLote);
					if(BigDecimalUtils.biggerThan(totalLote, ut.getStock()) ){
						// Going over stock is tolerated only when the negative-stock permission is
						// granted or already recorded on the item.
						if(!permiteVenderSinStock(item)){
							NotifierDialog.notify("Datos TRAZABILIDAD", "La cantidad total del Lote supera el stock del mismo.", NotificationType.WARN);
							itemTzLote= item;
							break;
						}
					}
					continue;
				}
				break;
			}
			// Stops the item scan as soon as any item has been flagged.
			if(itemTzUnidad!=null || itemTzLote!=null){
				break;
			}
		}// fin items
		

		// verifico que no haya ingresado la misma UT 2 veces  (excluyo los lotes)
		boolean ingresoDuplicado = false; 
		// Runs only when nothing was flagged; utUtilizada is set only together with itemTzUnidad,
		// so it is also null here. Each event is compared with every other event on the receipt.
		if(itemTzUnidad==null && itemTzLote==null){
			for (ItemValor iv : items) {
				ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(iv);
				ItemValor item = (ivVta != null)? ivVta : iv;
				for (EventoTrazabilidad et : item.getEventosTrazabilidad()) {
					UnidadTrazable ut =et.getUnidadTrazable();
					if(ut==null){
						continue;
					}
					for (ItemValor iv2 : items) {
						ItemValor ivVta2 = coreManager.getItemValorManager().obtenerItemComprobanteVale(iv2);
						ItemValor item2 = (ivVta2 != null)? ivVta2 : iv2;
						for (EventoTrazabilidad etTemp : item2.getEventosTrazabilidad()) {
							UnidadTrazable ut2 =etTemp.getUnidadTrazable();
							if(ut2==null){
								continue;
							}
							// Events on lot-traced items are never counted as duplicates.
							if(esTrazableLote(tipoOperacion, item2)) {
								// es un lote, no controlo
								continue;
							}
							
							// Identity comparison, so an event is not reported as a duplicate of
							// itself.
							if(etTemp==et){
								continue;
							}
							if(ut2.duplicadoDe(ut)) {
								ingresoDuplicado = true;
								break;
							}
						}
						if(ingresoDuplicado) {
							break;
						}
					}
					
					if(ingresoDuplicado) {
						break;
					}
				}
				if(ingresoDuplicado) {
					break;
				}
			}
		}
		
		// For a unit that is already used, the dialog opens for the flagged item with every
		// receipt item passed in, and confirmation is blocked.
		if(utUtilizada!=null) {
			// descargo alguna UT ya utilizada
			NotifierDialog.notify("@@DataTRACEABILITY","@@ProductAlreadyEntered", NotificationType.WARN);
			if(itemTzLote!=null) {
				abrirDialogTz(model.getOperacion(), itemTzLote, new ArrayList<ItemValor>(items),true);
			}
			if (itemTzUnidad!=null) {
				abrirDialogTz(model.getOperacion(), itemTzUnidad, new ArrayList<ItemValor>(items),false);
			}
			return false;
		}else if(ingresoDuplicado) {
			// descargo una UT duplicada 
			NotifierDialog.notify("@@DataTRACEABILITY","@@DuplicateDataWasEntered", NotificationType.WARN);
			return false;
		}
		
		// For a lot problem, the lot dialog opens for that item alone and the amounts are then
		// recalculated. Confirmation is blocked whatever the dialog returns, so the user must
		// confirm again.
		if(itemTzLote!=null){
			NotifierDialog.notify("@@DataTRACEABILITYLot","@@PleaseVerifyAllRequiredData", NotificationType.WARN);
			openLoteDialog(model.getOperacion(), itemTzLote, null, Arrays.asList(itemTzLote), Arrays.asList(itemTzLote), true, false);
			
			// A missing receipt or totals controller only skips the refresh; the result is false
			// either way.
			if(model.getComprobante() == null){
				return false;
			}
			model.getComprobante().recalcularMontosItems();
		
			TotalesController totalesController = TotalesController.getInstance();
			if(totalesController == null){
				return false;
			}
			totalesController.recargar();
			return false;
		}else if(itemTzUnidad!=null){
			NotifierDialog.notify("@@DataTRACEABILITY","@@PleaseVerifyAllRequiredData", NotificationType.WARN);
			RCPUtils.doEvents();
			abrirDialogTz(model.getOperacion(), itemTzUnidad, new ArrayList<ItemValor>(items),false);
			return false;
		}

		
		return true;
	}
		

	/**
	 * Only a granted permission is stored on the item. A refusal returns false but leaves the flag
	 * null, so the authorization prompt appears again on the next check.
	 */
	private boolean permiteVenderSinStock(ItemValor itemValor) {
		Boolean permiteStockNegativo = itemValor.isPermiteStockNegativoUT();
		if(permiteStockNegativo==null) {
			permiteStockNegativo= IdentifyController.isAuthorized(
					Display.getCurrent().getActiveShell(), "Venta con Stock Negativo", 
					Acciones.VENTA_STOCK_NEGATIVO_UNIDAD_TRAZABLE.toString(),IdentifyController.SHOW_MODE.WHEN_NEEDED);
			if(BooleanUtils.isTrue(permiteStockNegativo)) {
				itemValor.setPermiteStockNegativoUT(permiteStockNegativo);
			}else {
				permiteStockNegativo=false;
			}
		}
		return permiteStockNegativo;
	}

	/**
	 * Looks up the stored events for the same unit and reports whether any of them has the same id
	 * as the given event.
	 */
	private boolean esMismoItemET(EventoTrazabilidad et){
		Map<String, Object> map = new HashMap<>();
		map.put("unidadTrazable", et.getUnidadTrazable());
		List<EventoTrazabilidad> eventos = eventoTrazabilidadManager.find(map);
		for (EventoTrazabilidad evento : eventos) {
			if(evento.getId().equals(et.getId())){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Opens the dialog with open(), not myShow, so the selected rows are not returned; only the
	 * no-ask-again option is copied back to the operation.
	 */
	private void abrirDialogTz(Operacion operacion, ItemValor item, List<ItemValor> items, boolean tzLote) {
		
		EventoTzSearchVentasDialog utVentasDialog = new EventoTzSearchVentasDialog(RCPUtils.getActiveShell(), 
				(IUnidadTrazableManager) productoManager.getUnidadTrazableManager(), coreManager, item, null, false,items, tzLote, false, false,null);

        utVentasDialog.setAllItemsForUTCheck(items);    		
        utVentasDialog.setNoVolverAPreguntar(operacion.isNoVolverAPreguntarVencimientoTz());

		utVentasDialog.open();
		if(utVentasDialog.isNoVolverAPreguntar()){
			operacion.setNoVolverAPreguntarVencimientoTz(true);
		}
	}

	/**
	 * Checks the vale item when one exists, except for the deliver-vale operation type, where the
	 * item itself is checked.
	 */
	protected boolean esTrazableLote(TipoOperacion tipoOperacion, ItemValor item) {
		ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(item);
		IPrototipoCoreManager protMan = coreManager.getValorManager().getPrototipoCoreManager();
		
		
		if(TipoOperacion.ID_ENTREGAR_VALE.equals(tipoOperacion.getId())){
			ivVta = item;
		}
		
		boolean ret = false;
		if(ivVta != null){
			ret = protMan.isProductoTrazablePorLote(ivVta, tipoOperacion, ivVta.getValor().getSubTipoValor());
		}else{
			ret = protMan.isProductoTrazablePorLote(item, tipoOperacion, item.getValor().getSubTipoValor());
		}
		return ret;
	}
	 
	/**
	 * Same choice of item as esTrazableLote, but for tracing by unit.
	 */
	protected boolean esTrazableUnidad(TipoOperacion tipoOperacion, ItemValor item) {
		ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(item);
		IPrototipoCoreManager protMan = coreManager.getValorManager().getPrototipoCoreManager();

		if(TipoOperacion.ID_ENTREGAR_VALE.equals(tipoOperacion.getId())){
			ivVta = item;
		}
		boolean ret = false;
		if(ivVta != null){
			ret = protMan.isProductoTrazablePorUnidad(ivVta, tipoOperacion, ivVta.getValor().getSubTipoValor());
		}else{
			ret = protMan.isProductoTrazablePorUnidad(item, tipoOperacion, item.getValor().getSubTipoValor());
		}
		return ret;
	}
	
	/**
	 * First checks the units on the origin items; the rescued receipts are searched only when the
	 * operation is being cloned. Without a match it returns false.
	 */
	private boolean unidadTrazableIgualOrigen(UnidadTrazable utOrigen, Set<ItemValorRelacion> itemsValorOrigen, List<Valor> comprobantesRescatados, boolean clonarOperacionTemporal) {
		if(itemsValorOrigen != null){
			for (ItemValorRelacion itemRelacion : itemsValorOrigen) {
				for (EventoTrazabilidad et : itemRelacion.getItemValorOrigen().getEventosTrazabilidad()) {
					if(comparaUTIguales(utOrigen, et.getUnidadTrazable())) {
						// es el mismo utilizado, retorno true 
						return true;
					}
				}
			}
		}
		if(clonarOperacionTemporal){
			for (Valor comprobanteRescatado : comprobantesRescatados) {
				Set<? extends ItemValor> itemsRescatados = comprobanteRescatado.getItemsValor();
				for (ItemValor ivr : itemsRescatados) {
					for (EventoTrazabilidad et : ivr.getEventosTrazabilidad()) {
						if(comparaUTIguales(utOrigen, et.getUnidadTrazable())) {
							// es el mismo utilizado, retorno true 
							return true;
						}
					}
				}
			}
		}else{
			return false;
		}
		return false;
	}
	
	/**
	 * Product, GTIN and expiry must be equal, while series and lot are compared ignoring case, so
	 * lot "L12a" matches "l12A".
	 */
	private boolean comparaUTIguales (UnidadTrazable utOrigen, UnidadTrazable unidadTrazable){
		if (	utOrigen.getProducto().equals(unidadTrazable.getProducto()) &&
				utOrigen.getGtin().equals(unidadTrazable.getGtin()) &&
				utOrigen.getSerie().equalsIgnoreCase(unidadTrazable.getSerie()) && 
				utOrigen.getLote().equalsIgnoreCase(unidadTrazable.getLote()) &&
				utOrigen.getVencimiento().equals(unidadTrazable.getVencimiento())
		   ) {
			return true;
		}else {
			return false;
		}
	}
	
	// Retorna true si la Unidad trazable a Controlar está utilizada por otra transacción confirmada!! 
	private boolean unidadTrazableUtilizada(UnidadTrazable unidadTrazable) {
		// valido que la UT no esta utilizada en transacciones confirmadas
		Map<String, Object> map = new HashMap<>();
		// Looks the unit up by all five identifying fields and reads only the first result: stock
		// above zero means it is free, zero or negative means it is used, and no result counts as
		// free.
		map.put("producto", unidadTrazable.getProducto());
		map.put("gtin", unidadTrazable.getGtin());
		map.put("serie", unidadTrazable.getSerie());
		map.put("lote", unidadTrazable.getLote());
		map.put("vencimiento", unidadTrazable.getVencimiento());
		
		List<UnidadTrazable> list = productoManager.getUnidadTrazableManager().find(map);
		UnidadTrazable ut = null;
		if(list!=null && !list.isEmpty()){
			ut= list.get(0);
			if(BigDecimalUtils.biggerThan(ut.getStock(),BigDecimal.ZERO)){
				// tiene stock
				return false;
			}else{
				// el stock es 0, esta usada!
				return true;
			}
		}
		// no encontrada.
		return false;
	}
	
	
	/**
	 * Both handlers go through this manager to reach the traceable-unit manager, so it must be set
	 * before init's handlers receive events.
	 */
	public void setProductoManager(IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	
	public ILocalSession getLocalSession() {
		return localSession;
	}
	
	/**
	 * Gives access to the item, value and node managers used throughout the validation.
	 */
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public IBasicManager<EventoTrazabilidad> getEventoTrazabilidadManager() {
		return eventoTrazabilidadManager;
	}

	/**
	 * Set through the setters above rather than by autowiring, unlike eventoTrazabilidadManager.
	 */
	protected ICoreManager coreManager;
	protected IProductoManager<Producto, Grupo> productoManager;
	protected ILocalSession localSession;
	/**
	 * Injected by Spring and used only by esMismoItemET to look up stored events for a unit.
	 */
	@Autowired
	private IBasicManager<EventoTrazabilidad> eventoTrazabilidadManager;
}
