package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.HistoricoClienteDialog;
import com.brinovik.ftpos.commons.dialog.StockDepositosDialog;
import com.brinovik.ftpos.commons.historicoVentas.HistoricoVentasWsClient;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.dialog.CambioFechaVencimientoPresupuestoDialog;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.HistoricoClienteWebServiceClient;
import com.brinovik.ftweb.app.webservices.HistoricoCompraCliente;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.IComprobanteConVencimientoOPeriodo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Sales controller for stock lookup by deposit, client history, comprobante dates and choosing the
 * operation type.
 */
public class OperacionController {

	
	private transient Logger logger = Logger.getLogger(OperacionController.class);
	
	private OperacionModel modelFacturador;
	
	private ICoreManager coreManager;
	
	private TipoOperacionVentaProvider tipoOperacionProvider;
	
	private ILocalSession localSession;
	private IDepositoManager depositoManager;
	
	private HistoricoClienteWebServiceClient historicoClienteWebServiceClient;
	
	//Variable boolean que controla si el método Fiscal utilizado es el de Brasil de Control Concomitante o nó.
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	
	/**
	 * Si es con multiples depósitos habilitado se muestra la consultaDepositos se obtienen para cada producto que contiene el comprobante
	 * los items de la entidad depósito visibles y ademas el depósito actual en el que se esta loggeado, aunque sea no visible para tener
	 * noción del stock en el propio por más que este no sea visible.
	 */
	private void consultaStockDepositos() {
		if(Parametro.getManagerInstance().getUsaMultiplesDepositos()){			
			Set<Producto> productos = new LinkedHashSet<Producto>();
			for(ItemValor itemValor : modelFacturador.getOperacion().getComprobante().getItemsValor()){
				if (coreManager.getItemValorManager().isValid(itemValor)) {
					productos.add(itemValor.getProducto());
				}
			}
			
			if(!productos.isEmpty()){
				try {
					Nodo nodoPropio = getNodoManager().getNodoSesion();
					List<Deposito> depositos = depositoManager.findDepositosVisibles(nodoPropio);
					
					//Se agrega el depósito propio para que se pueda obtener su stock
					String miDeposito = getLocalSession().getDepositoOrDefault1().toString();
					List<Deposito> depositosNoVisibles = getDepositoManager().findDepositosNoVisibles(nodoPropio);
					for( Deposito miDepositoNoVisible: depositosNoVisibles ){
						if(miDepositoNoVisible.getCodigo().equals(miDeposito)){
							//Agrego depósito
							depositos.add(miDepositoNoVisible);
							break;
						}
					}
					
					Collections.sort(depositos, (d1, d2) -> {
					    // Deposit codes must parse as integers. A non-numeric code throws, the
					    // catch below only prints it, and no dialog is shown.
					    int compareDeposito = Integer.valueOf(d1.getCodigo()).compareTo(Integer.valueOf(d2.getCodigo()));
					    if (compareDeposito != 0) {
					        return compareDeposito;
					    }
					    return Integer.valueOf(d1.getCodigo()).compareTo(Integer.valueOf(d2.getCodigo()));
					});
					
										
					Map<Long,Map<Short,BigDecimal>> consultaDepositoStockRes = obtenerStockProductosDepositos(productos, nodoPropio, depositos);
					if(consultaDepositoStockRes != null){
						// Dialogs go through asyncExec so they run on the display thread, not on
						// the thread running this query.
						PlatformUI.getWorkbench().getDisplay().asyncExec( () -> {
							new StockDepositosDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),productos,depositos,consultaDepositoStockRes).show();
						});
					} else {
						logger.error("Error al acceder al servicio de consulta de depósitos de stock.");
						PlatformUI.getWorkbench().getDisplay().asyncExec( () -> {
							NotifierDialog.notify("Error en Consulta", "No se pudo realizar la consulta de Depósitos de Stock", NotificationType.ERROR);
						});					
					}									
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private Map<Long,Map<Short,BigDecimal>> obtenerStockProductosDepositos(Set<Producto> productos, Nodo nodoPropio, List<Deposito> depositos) {
		Map<Long,Map<Short,BigDecimal>> productoDepositoStockMap = new HashMap<Long,Map<Short,BigDecimal>>();
		for(Producto producto : productos){
			Map<Short,BigDecimal> depositoStockMap = new HashMap<Short, BigDecimal>();
			for(Deposito deposito : depositos){
				// The stock value is saved before the per-deposit fill and restored after it, so
				// each product leaves the loop with the value it came in with, whatever the fill
				// call left in it.
				String stockActualyAcumulado = producto.getStockActualyAcumulado();
				coreManager.getValorManager().getItemValorManager().getProductoManager().fillStockAPI(Arrays.asList(producto), nodoPropio, Arrays.asList(deposito.getIdCodigo()), false, false);
				// Each fill asks for a single deposit, so the stock read here belongs to that
				// deposit alone. One product with three deposits makes three fill calls.
				BigDecimal stockActualDeposito = producto.getStockActual(Arrays.asList(deposito.getIdCodigo()));
				depositoStockMap.put(deposito.getIdCodigo(), stockActualDeposito);
				producto.setStockActualyAcumulado(stockActualyAcumulado);
				
				if(producto.getNodoPorProductoMasCercano()!= null && producto.getNodoPorProductoMasCercano().getStockPendiente()!=null) {
					System.out.println(producto.getNombre() + "- Pendiente = " + producto.getNodoPorProductoMasCercano().getStockPendiente());
				}
			}
			// The TreeMap orders each product's stock by deposit id code. Codes entered as 5, 2, 9
			// come out as 2, 5, 9.
			TreeMap<Short, BigDecimal> ordenado = new TreeMap<Short, BigDecimal>(depositoStockMap);
			productoDepositoStockMap.put(producto.getId(), ordenado);
		}	
		return productoDepositoStockMap;
	}
	
	/**
	 * Consulta el histórico de compras del cliente.
	 */
	private void historicoCliente() {
		EntidadThin cliente = modelFacturador.getOperacion().getComprobante().getEntidadThin();
		
		// The default client has no history to show, so neither service is called for it.
		if (!cliente.getId().equals(coreManager.getClienteManager().getIdEntidadDefault())) {
			
			List<HistoricoCompraCliente> historicoCompraCliente = null;
			
			try{
				//intentar primero con los service FT
				HistoricoVentasWsClient hvwc = new HistoricoVentasWsClient(localSession);
				// A failure here is only printed, and the code falls through to the second
				// service.
				historicoCompraCliente = hvwc.consultaHistoricoVentasCliente(cliente.getId());
			}catch (Exception e) {
				System.out.println("Error " + e.getMessage());
			}
			
			// The fallback runs on an empty result as well as on a failure.
			if (historicoCompraCliente == null || historicoCompraCliente.isEmpty()) {
				//si aún no hay resultados, probar con el web service de histórico de clientes
				historicoCompraCliente = historicoClienteWebServiceClient.execute(cliente.getId());
			}

			if (historicoCompraCliente != null && !historicoCompraCliente.isEmpty()) {
				new HistoricoClienteDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), historicoCompraCliente).show();
			}
		}
	}
	
	private boolean cambiarFechasComprobante(final Operacion operacion, final CambioFechaVencimientoPresupuestoDialog.RangoFechas rangoFechas) {

		
		final boolean pedirAutorizacion = requiereAutorizacionParaPedirFechaVencimiento(operacion);
		final boolean fechaVencimientoObligatoria = isFechaVencimientoObligatoria(operacion);
		
		Valor comprobante = operacion.getComprobante();

		// Comprobantes without expiry or period need no change and count as success. This check
		// comes before any authorization prompt.
		if (!(comprobante instanceof IComprobanteConVencimientoOPeriodo)) {
			return true;
		}
		// False is returned only when authorization is denied. A cancelled dialog still returns
		// true.
		if (pedirAutorizacion && !isAuthorized(operacion, "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas", operacion.getTipoOperacion().getNombre())) {
			return false;
		}

		final IComprobanteConVencimientoOPeriodo comp = (IComprobanteConVencimientoOPeriodo) comprobante;

		final Calendar fechaVenc;

		if (comp.getFechaVencimiento() != null) {
			fechaVenc = comp.getFechaVencimiento();
		} else {
			// With no expiry date stored, the dialog starts from now.
			fechaVenc = Calendar.getInstance();
		}
		Calendar perFecDesde = comp.getPeriodoFechaDesde();
		Calendar perFecHasta = comp.getPeriodoFechaHasta();
		
		//Fecha actual formateada en mes/año
		final SimpleDateFormat myFmt = new SimpleDateFormat("MM/yyyy");
		final String mesAnioActual = myFmt.format(Calendar.getInstance().getTime());
		
		if (perFecDesde == null) {
			try {
				// With no start date, the period starts on the first day of the current month. If
				// parsing fails it stays null and is passed to the dialog as null.
				perFecDesde = DateUtils.getFirstDayFromMonthWithFormatMonthYearSlash(mesAnioActual);
			} catch (ParseException e) {
				logger.error(e);
			}
		}
		
		if (perFecHasta == null) {
			perFecHasta = Calendar.getInstance();
		}

		final CambioFechaVencimientoPresupuestoDialog cpd = new CambioFechaVencimientoPresupuestoDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell(), fechaVenc, perFecDesde, perFecHasta, fechaVencimientoObligatoria, rangoFechas);

		if (!cpd.show()) {
			// Se apretó cancelar, termino de laburar.
			return true;
		}
		final Calendar fechaVencimiento = cpd.getFechaVencimiento();
		// This is stored even when null, so the dialog can clear the expiry date. The notice is
		// shown only for a non-null date.
		comp.setFechaVencimiento(fechaVencimiento);

		if(fechaVencimiento != null){
			final String tvDesc = operacion.getComprobante().getTipoValor().getDescripcion();

			NotifierDialog.notify("@@ChangeOfExpirationDate", MessagesManager.tra("@@ExpirationDateHasBeenChanged",
				new String[] { tvDesc, ApplicationConfigurationsFormatters.formatDate(fechaVencimiento) }), NotificationType.INFO);
		}
		// The period dates are always overwritten with the dialog's values once it is accepted.
		comp.setPeriodoFechaDesde(cpd.getFechaDesde());
		comp.setPeriodoFechaHasta(cpd.getFechaHasta());
		
		return true;
	}

	private void openTipoOperacionSearchDialog(boolean readOnly, boolean esRescate, boolean rescatando, List<Operacion> operaciones) {
		
		Operacion primeraOperacion = null;
		// Paths that read primeraOperacion's comprobante (rescue, rescatando, readOnly) need a
		// non-empty list, or they fail on null.
		if(operaciones!= null && !operaciones.isEmpty()){
			primeraOperacion = operaciones.get(0);
		}
		List<TipoOperacion> tipoOperacionesVisibles = null;
		if (brasil) {
			IECFController ecf = getEcfController();
			if (!ecf.isConcomitante()) {
				if (esRescate) {
					//Mientras no estén los métodos fiscales implementados tiene excepción propia en rescate
					tipoOperacionesVisibles = tipoOperacionProvider.getOperacionesPosibles(primeraOperacion.getComprobante());
				} else {
					//Mientras no estén los métodos fiscales implementados permite todo excepto rescate propio 
					tipoOperacionesVisibles = tipoOperacionProvider.getTipoOperacionesVisibles();
				}
				// Without concomitant control, manual notes are never offered.
				eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_NOTA_MANUAL);
			} else {
				if (esRescate) {
					if (!ecf.isImpressoraCarregada()) {
						// A rescue cannot go on without the printer loaded: the user sees an error
						// and no dialog opens.
						NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"), "ECF não carregado ou não operacional!", NotificationType.ERROR);
						return;
					}
					//Mientras no estén los métodos fiscales implementados tiene excepción propia en rescate
					if (ecf.isDiaFiscalAberto() && ecf.isRZMovimentoAtualEmitida()) {
						tipoOperacionesVisibles = tipoOperacionProvider.getOperacionesPosibles(primeraOperacion.getComprobante());
					} else {
						//Solo permite la confirmación, lo rescata operación habitual
						tipoOperacionesVisibles = new ArrayList<TipoOperacion>();
						//Prevenda
						TipoOperacion tipoPrevenda = new TipoOperacion();
						tipoPrevenda.setId(TipoOperacion.ID_VENTA_CON_TICKET_POS);
						tipoPrevenda.setDescripcion("Confirmar Prevenda");
						tipoPrevenda.setCodigoRapido("P");
						tipoOperacionesVisibles.add( tipoPrevenda );
					}
				//Operacion Habitual
				} else {
					tipoOperacionesVisibles = tipoOperacionProvider.getTipoOperacionesVisibles();
					
					//Si no está cargada la impresora o no hay rz o dia fiscal abierto se quita la nota manual
					if (!(ecf.isImpressoraCarregada() && ecf.isRZMovimentoAtualEmitida() && ecf.isDiaFiscalAberto())) {
						eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_NOTA_MANUAL);
					}
				}
			}			
		} else {
			//De momento tx diferida no stricto sensu a traves de tooglebutton "rescatando"
			if (rescatando) {
				tipoOperacionesVisibles = tipoOperacionProvider.getOperacionesPosibles(primeraOperacion.getComprobante());
				// Events cannot be emitted while rescuing.
				eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_EMITIR_EVENTO);
			} else { 
				tipoOperacionesVisibles = tipoOperacionProvider.getTipoOperacionesVisibles();
			}
			// Outside Brasil, manual notes are always removed, whichever list was used.
			eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_NOTA_MANUAL);
			
			if (primeraOperacion != null) {
				eliminarTiposOperaciones(tipoOperacionesVisibles, primeraOperacion);
			}
		}

		if (readOnly) {
			// The visible list must be mutable. In readOnly mode it shrinks to the first
			// operation's own type.
			tipoOperacionesVisibles.clear();
			tipoOperacionesVisibles.add(primeraOperacion.getTipoOperacion());
		}
		TipoOperacionSearchDialog dialog = new TipoOperacionSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tipoOperacionesVisibles);
		if (readOnly) {
			dialog.setConfirmWhenUniqueResult(false);
		}
		final OperacionModel model = modelFacturador;
		final TipoOperacionSearchGridRow row = dialog.show();
		if (row != null) {
			final TipoOperacion tipoOp = row.getTipo();

			// The change is refused only when all three hold: the type is not a definitive ticket,
			// factura or transfer, the model forbids editing items, and it is not a canasto to
			// remito step.
			if (!esTkFcTxDefinitivo(tipoOp)
					&& !model.permiteEditarItems() 
					&& !esCanastoRemito(primeraOperacion, row)) {
				NotifierDialog.notify("@@ChangeOperation", "@@ThereArePreviousValidationsOperationChangeNotAllowed", NotificationType.WARN);
				
				return ;
			}
			
			//Se fija el tipo de emisión si corresponde.
			this.coreManager.getOperacionManager().getTipoOperacionManager().setTipoEmisionSiCorresponde(tipoOp, tipoOp.getTipoEmision());
			
			if (!validarPermisosOperacion(primeraOperacion, tipoOp, model.isRescate())) {
				return;
			}
			
			if (primeraOperacion != null) {
				// The model keeps its current operation when there is no first operation.
				model.setOperacion(primeraOperacion);
			}
			
			// The event is published last, only after permissions pass and the model is updated.
			Publisher.pushEvent(new TipoOperacionChanged(tipoOp));
		}
	}

	/**
	 * Si es una NC directa y no es un rescate, debe autorizar.<br>
	 * Si es un Presupuesto o un Encargo (a cliente, interno o por demanda no satisfecha) debe autorizar.
	 * 
	 * @param operacion
	 *            la operación de origen, puede ser null
	 * @param tipoOp
	 *            el tipo de operación
	 * @param esRescate
	 *            true si es un rescate de comprobante o false en caso contrario
	 * @return true si puede usar la operación
	 */
	private boolean validarPermisosOperacion(final Operacion operacion, final TipoOperacion tipoOp, boolean esRescate) {
		if (TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(tipoOp.getId())) {
			if (!esRescate) { // No autoriza la NC Directa en caso de que sea un rescate
				// pido permisos si el IDComprobante = null = NC Directa
				if ((operacion == null || operacion.getComprobante() == null || operacion.getComprobante().getComprobante() == null) &&
						!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Nota de crédito", Acciones.NOTADECREDITODIRECTA.toString())) {
					return false;
				}
			}
			
		} else if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(tipoOp.getId())) {
			// Display.getCurrent() is set only on the UI thread, so these checks must run there.
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Presupuesto", Acciones.EDITARPRESUPUESTO.toString())) {
				return false;
			}
			
		} else if (TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE.equals(tipoOp.getId())) {
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Encargo Cliente", Acciones.PEE.toString())) {
				return false;
			}
			
		} else if (TipoOperacion.ID_EMITIR_ENCARGO_INTERNO.equals(tipoOp.getId())) {
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Encargo Interno", Acciones.PEEI.toString())) {
				return false;
			}
			
		}else if (TipoOperacion.ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA.equals(tipoOp.getId())) {
			if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Encargo Demanda no satisfecha", Acciones.PEED.toString())) {
				return false;
			}
		}
		
		// Types not listed here need no authorization.
		return true;
	}

	/**
	 * Si se genera canasto y luego se quiere emitir remito del mismo
	 */
	private boolean esCanastoRemito(Operacion opOrigen, TipoOperacionSearchGridRow row) {
		
		// With no origin operation this can never be a canasto to remito step.
		if (opOrigen == null) {
			return false;
		}
		if (TipoOperacion.ID_GENERAR_CANASTO.equals(opOrigen.getTipoOperacion().getId())
				&& TipoOperacion.ID_EMITIR_REMITO.equals(row.getTipo().getId())) {
			return true;
		}
		
		return false;
	}

	/**
	 * Filtra los tipos de operación según la configuración de TransferenciaSucursal de la entidad del comprobante:
		- Si es SIEMPRE se quitan las operaciones fiscales de venta
		- Si es NUNCA se quitan las transferencias a sucursal
	 * @param tipoOperacionesVisibles
	 * @param primeraOperacion
	 */
	private void eliminarTiposOperaciones(List<TipoOperacion> tipoOperacionesVisibles, Operacion primeraOperacion) {
		Valor comprobante = primeraOperacion.getComprobante();
		if (comprobante == null) {
			return;
		}
		EntidadComercial ec = comprobante.getEntidadComercial();
		// A client or node with the same CUIT as the creating node keeps every type.
		if (ec != null && (ec.isTipoEntidadCliente() || ec.isTipoEntidadNodo()) && ec.tieneMismoCuit(primeraOperacion.getNodoCreacion())) {
			//Entidad con el mismo CUIT que el nodo de creación: no se filtra
			return;
		} 
		
		EntidadComercial.TransferenciaSucursal confTx = getConfTxDeOperacion(primeraOperacion);
		
		if (confTx == null) {
			return;
		}
		// Values other than SIEMPRE and NUNCA leave the list unchanged.
		if(EntidadComercial.TransferenciaSucursal.SIEMPRE.equals(confTx)) {
			tipoOperacionesVisibles.removeIf(TipoOperacionBase::isTipoOperacionFiscalVenta);
		} else if (EntidadComercial.TransferenciaSucursal.NUNCA.equals(confTx)) {
			tipoOperacionesVisibles.removeIf(TipoOperacionBase::isTipoOperacionTransferenciaSucursal);
		}
	}

	private EntidadComercial.TransferenciaSucursal getConfTxDeOperacion(Operacion operacion) {
		// The caller has already checked that the comprobante is not null.
		EntidadComercial ec = operacion.getComprobante().getEntidadComercial();
		// Only client and node entities carry this setting; any other entity type gets null, which
		// means no filtering.
		if (ec == null || !(ec.isTipoEntidadCliente() || ec.isTipoEntidadNodo())) {
			return null;
		}
		return ec.getTransferenciaSucursalEnum();
	}

	private boolean esTkFcTxDefinitivo(TipoOperacion tipoOp) {
		if (TipoOperacionBase.ID_VENTA_CON_FACTURA_POS.equals(tipoOp.getId()) 
				|| TipoOperacionBase.ID_VENTA_CON_FACTURA_MIPYME.equals(tipoOp.getId())
				|| TipoOperacionBase.ID_VENTA_CON_TICKET_POS.equals(tipoOp.getId())
				|| TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(tipoOp.getId())
				) {
			return true;
		}
		return false;
	}

	private List<TipoOperacion> getOperacionesPosibles(final boolean rescate, final Operacion operacion) {

		final List<TipoOperacion> tipoOperacionesVisibles;
		if (rescate) {
			// In a rescue, operacion must not be null.
			tipoOperacionesVisibles = tipoOperacionProvider.getOperacionesPosibles(operacion.getComprobante());	
		} else {
			tipoOperacionesVisibles = tipoOperacionProvider.getTipoOperacionesVisibles();
		}

		return tipoOperacionesVisibles;
	}

	/**
	 * Elimina el tipo de operación con el id pasado por parámetro.
	 * 
	 * @param listaTipoOperacion
	 *            la lista de tipos de operación
	 * @param id
	 *            el id del tipo de operación a eliminar
	 * 
	 * @return true si se eliminó el tipo de operación o false sino existe en la lista
	 */
	private boolean eliminarTipoOperacion(List<TipoOperacion> listaTipoOperacion, Long id) {

		// The id must not be null, since the comparison unboxes it. Negative ids and empty lists
		// are left untouched.
		if (listaTipoOperacion != null && !listaTipoOperacion.isEmpty() && id >= 0) {

			for (int i = 0; i < listaTipoOperacion.size(); i++) {
				if (listaTipoOperacion.get(i).getId().equals(id)) {
					// Only the first match is removed; a list holding the id twice keeps the
					// second.
					listaTipoOperacion.remove(i);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Retorna true si existen validaciones pendientes.
	 * @param opVta la operación a revisar, o null para usar la del modelo
	 */
	private boolean existenValidacionesPendientes(Operacion opVta) {

		final Operacion operacion = opVta != null ? opVta : modelFacturador.getOperacion();
		if (operacion == null) {
			return false;
		}

		if (operacion.isOperacionValidadaOnline()) {
			// Hay validaciones pendientes
			return true;

		} else if (!operacion.isValidadaOnline()) {
			// No existen validaciones pendientes
			return false;
		}

		// Reached only when the operation is validadaOnline but not operacionValidadaOnline. The
		// warning is always shown, yet a temporary rescue still returns false.
		NotifierDialog.notify("@@OnlineValidation", MessagesManager.tra("@@ThereAreUnreversedTransactions"), NotificationType.WARN);
		return !operacion.isRescateTemporal();
	}

	
}
