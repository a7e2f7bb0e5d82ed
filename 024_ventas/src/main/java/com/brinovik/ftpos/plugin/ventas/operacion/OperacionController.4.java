package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicAsyncProvider;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaTicket;
import com.brinovik.ftpos.plugin.ventas.dialog.CambioFechaVencimientoPresupuestoDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.ComprobanteManualDialog;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.ModoManualChanged;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.search.valor.ReciboComprobanteSearchGridRow;
import com.brinovik.ftpos.plugin.ventas.search.valor.ReciboComprobantesDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.IComprobanteConVencimientoOPeriodo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the sales screen's operation changes: building customer receipts, asking for
 * manual-voucher data and required dates, and switching tickets to invoices.
 */
public class OperacionController {
	
	private transient Logger logger=Logger.getLogger(OperacionController.class);
	private OperacionModel modelFacturador;
	private ICoreManager coreManager;
	private IPuestoVentaManager puestoVentaManager;
	private TipoOperacionVentaProvider tipoOperacionProvider;	
	private ILocalSession localSession;
	private IEntidadManager<Caja,EntidadRelacion> cajaManager;
	
	private static class TEmision extends TipoBasic{

		private static final long serialVersionUID = -2406716481341578305L;
		TipoOperacion.TipoEmision tipoEmision;
		public TEmision(TipoOperacion.TipoEmision tipoEmision) {
			this.tipoEmision = tipoEmision;
		}
		public TipoOperacion.TipoEmision getTipoEmision() {
			return tipoEmision;
		}
		/**
		 * MANUAL is always offered first. A centre type named "E" adds only ELECTRONICA; any other
		 * type, or none, adds NORMAL.
		 */
		public static List<TEmision> getList(TipoCentroEmision tce) {
			List<TEmision> l=new ArrayList<TEmision>();
			l.add(new TEmision(TipoOperacion.TipoEmision.MANUAL));			
			if(tce!=null && "E".equals(tce.getNombre())) {
				l.add(new TEmision(TipoOperacion.TipoEmision.ELECTRONICA));
				return l;
			}
			l.add(new TEmision(TipoOperacion.TipoEmision.NORMAL));			
			return l;
		}

		@Override
		public String getDescripcion() {
			return tipoEmision.toString();
		}
	}

	/**
	 * Only a Cliente or a Nodo gets a receipt; any other entity returns before anything changes.
	 */
	private void generarRecibo(
			EntidadComercial entidadComercialCliente, 
			OperacionPartChange evento) {
		List<Valor> valoresCtaCte=null;
		String nombreTipoEntidad=
			entidadComercialCliente instanceof Cliente?"cliente":
			entidadComercialCliente instanceof Nodo?"nodo":
			null;
		if(nombreTipoEntidad==null){			
			return;
		}
		try{
			TipoOperacion tipoOperacion=null;
			boolean isRecibosPorComprobante=false;
			
			// Per-voucher receipts are possible only through a grouping entity, loaded in full to
			// read its flag.
			if (entidadComercialCliente.getEntidadAgrupadora()!=null) {
				EntidadAgrupadora ea=(EntidadAgrupadora)getCoreManager().getGenericEntidadManager().findHeavyById(entidadComercialCliente.getEntidadAgrupadora().getId(),entidadComercialCliente.getEntidadAgrupadora().getTipoEntidad());
				isRecibosPorComprobante=ea.isRecibosPorComprobante();
			}
			
			if (isRecibosPorComprobante) {
				tipoOperacion=(TipoOperacion)coreManager.
				getOperacionManager().getTipoOperacionManager()
				.findById(TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE_POR_COMPROBANTES);
			}else {
				tipoOperacion=(TipoOperacion)coreManager.
				getOperacionManager().getTipoOperacionManager()
					.findById(TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE);
			}
			
			
			
			Operacion operacionRecibo=
				coreManager.getOperacionManager()
				.obtenerOperacion(
						tipoOperacion, 
						true);
			ItemValor itemValor= crearReciboCliente(
					entidadComercialCliente,
					nombreTipoEntidad, 
					operacionRecibo);

			operacionRecibo.setItemsEditables(Boolean.TRUE);
			// The event is cancelled so the change that triggered it is replaced by the receipt.
			evento.cancelar();
			
			BigDecimal montoCtaCtes=BigDecimal.ZERO;
			if (entidadComercialCliente.getEntidadAgrupadora()!=null) {
				if (isRecibosPorComprobante) {
					List<ReciboComprobanteSearchGridRow> list =cobroPorComprobante(entidadComercialCliente);
					if (list!=null && !list.isEmpty()) {
						
						// Once vouchers are chosen, the amount comes from them, so the items are
						// locked.
						operacionRecibo.setItemsEditables(Boolean.FALSE);
						valoresCtaCte = new ArrayList<Valor>();
						for (ReciboComprobanteSearchGridRow comprobante : list) {
							// Vouchers marked "R" count against the total: 100 and 30 with "R"
							// give 70.
							if ("R".equals(comprobante.getAnulacion())) {
								montoCtaCtes=montoCtaCtes.subtract(comprobante.getMonto());
							}else {
								montoCtaCtes=montoCtaCtes.add(comprobante.getMonto());
							}							
							valoresCtaCte.add(comprobante.getValorComprobante());
							comprobante.getValorComprobante().setEstado(new EstadoValor(EstadoValor.COBRADO));
						}
						
						// A total of zero or below stops here, and no OperacionLoad is pushed.
						if(!BigDecimalUtils.positive(montoCtaCtes)) {
							NotifierDialog.notify(
									"@@CurrentAccount",
									"No se permiten recibos con importe negativo o cero",
									NotificationType.ERROR);
							return;
						}
						
						agregarItemsLiquidacion(valoresCtaCte, operacionRecibo);
						operacionRecibo.getComprobante().addObjetosAdicionales(valoresCtaCte);
					}
					
					
					// Zero here means nothing was chosen or the dialog returned nothing; a
					// negative total already returned above.
					if(BigDecimalUtils.nonZero(montoCtaCtes)) {
						itemValor.setPrecioUnitario(montoCtaCtes);
					}else {
						
						// Declining a receipt without vouchers resets the whole operation.
						if( !validarReciboSinComprobantes()) {
							Publisher.pushEvent(new OperacionReset(true));
							return;
						}else{
							// Accepting rebuilds the receipt as the plain type, with editable
							// items and the price taken from the voucher's principal amount.
							tipoOperacion=
								(TipoOperacion)coreManager.
								getOperacionManager().getTipoOperacionManager()
								.findById(TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE);
							operacionRecibo=
								coreManager.getOperacionManager()
								.obtenerOperacion(
										tipoOperacion, 
										true);
							itemValor= crearReciboCliente(
									entidadComercialCliente,
									nombreTipoEntidad, 
									operacionRecibo);
							operacionRecibo.setItemsEditables(Boolean.TRUE);
							evento.cancelar();
							itemValor.setPrecioUnitario(operacionRecibo.getComprobante().getMontoPrincipal());
						}					
					}
				}
			}						
			
			// Reached by every path that builds a receipt, including ones without a grouping
			// entity, where the item price is left as created.
			Publisher.pushEvent(new OperacionLoad(modelFacturador));
		}catch(Exception e1){
			logger.error("Error al cambiar la Operacion",e1);
			NotifierDialog.notify("@@Receipt", "@@ErrorWhenChangingTheOperation", NotificationType.ERROR);
		}
	}

	/**
	 * Binds the customer, makes this the model's current operation and leaves the voucher with one
	 * item of quantity 1.
	 */
	private ItemValor crearReciboCliente(
			EntidadComercial entidadComercialCliente,
			String nombreTipoEntidad, 
			Operacion operacionRecibo) {
		getCoreManager().getGenericEntidadManager().setEntidadValor(operacionRecibo.getComprobante(), entidadComercialCliente);
		modelFacturador.setOperacion(operacionRecibo);
		// Clearing first keeps the created item as the only one.
		operacionRecibo.getComprobante().getItemsValor().clear();
		Producto producto = new Producto();
		producto.setNombre("MONTO CUENTA CORRIENTE");
		TipoAlicuotaIva taiExento=(TipoAlicuotaIva) coreManager.getItemValorManager()
				.getProductoManager().getTipoAlicuotaIvaManager().findById(1L);
		producto.setTipoAlicuotaIva(taiExento);
		ItemValor itemValor = coreManager.getValorManager()
				.addItemValor(operacionRecibo.getComprobante(), producto);
		itemValor.setCantidad(BigDecimal.ONE);
		itemValor.setNumeroOcurrencia((short)1);
		if(entidadComercialCliente.getNodoPorEntidad()!=null) {
			NodoPorEntidad.CompraCuentaCorriente compraCuentaCorriente = 
					entidadComercialCliente.getCompraCuentaCorriente();
			// The notice is informative only; the receipt is still returned and used.
			if (NodoPorEntidad.CompraCuentaCorriente.isNunca(compraCuentaCorriente)) {
				NotifierDialog.notify("@@CurrentAccountSale",
						MessagesManager.tra("@@Can'tBeSoldIntoACheckingAccount", 
								new String[] { nombreTipoEntidad }),
						NotificationType.INFO);
			}
		}
		return itemValor;
	}
	
	private boolean validarReciboSinComprobantes() {
		// The dialog result is unboxed, so it must never be null.
		boolean valor = (boolean) OptionDialog.
				openQuestion("Cliente configurado con Recibo por Comprobantes", "¿Desea realizar un Recibo sin Comprobantes?");
		return valor;

	}
	
	/**
	 * Returns the rows the user picked; the caller treats null and empty alike.
	 */
	private List<ReciboComprobanteSearchGridRow> cobroPorComprobante(Entidad entidadComercialCliente) {
		ReciboComprobantesDialog dialog= new ReciboComprobantesDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				coreManager, 
				puestoVentaManager, 
				getLocalSession().getUsuarioManager(), 
				null, 
				getSubTipoValorCC(), 
				tipoOperacionProvider, 
				localSession, 
				entidadComercialCliente,
				cajaManager);
		List<ReciboComprobanteSearchGridRow> list =dialog.myShow();
		return list;
	}
	
	/**
	 * Each item settles one current-account value for its principal amount. The set is attached
	 * only when the voucher is a liquidation voucher; otherwise it is discarded.
	 */
	private void agregarItemsLiquidacion(List<Valor> valoresCtaCte,Operacion operacionRecibo) {
		Set<ItemLiquidacion> itemsLiquidacion=new HashSet<ItemLiquidacion>();
		if (valoresCtaCte!=null) {
			for (Valor valorCtaCte : valoresCtaCte) {
				ItemLiquidacion  il=new ItemLiquidacion();
				il.setComprobanteLiquidacion(operacionRecibo.getComprobante());
				il.setValorPresentado(valorCtaCte);
				il.setMonto(valorCtaCte.getMontoPrincipal());
				itemsLiquidacion.add(il);
			}	
			
			if (operacionRecibo.getComprobante().isComprobanteLiquidacion()) {
				ComprobanteLiquidacion comprobanteLiquidacion=(ComprobanteLiquidacion)operacionRecibo.getComprobante();
				comprobanteLiquidacion.setItemsLiquidacion(itemsLiquidacion);
			}
		}		
	}
	
	/**
	 * Only current-account subtypes visible to the session's node are returned.
	 */
	private List<SubTipoValor> getSubTipoValorCC() {
		List<SubTipoValor> subTiposValor = new ArrayList<SubTipoValor>();
		TipoValor tipoValorCC=(TipoValor)coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_CUENTA_CORRIENTE);
		subTiposValor.addAll(tipoValorCC.getSubTiposValor());
		subTiposValor=coreManager.getFiltroPorNodoManager()
				.filtrarPorNodo(subTiposValor, coreManager.getNodoManager().getNodoSesion());		
		return subTiposValor;
	}

	private void openTipoEmisionSearchDialog(
			TipoOperacionSearchGridRow tipoOperacionSearchGridRow) {
		TipoBasicSearchGridRow<TEmision> searchGridRow = new TipoBasicSearchGridRow<>(null);
		// Without an emission centre the type stays null and the list offers MANUAL and NORMAL.
		EntidadThin centroEmisionThin = getLocalSession().getPuestoVenta().getCentroEmisionThin();
		TipoCentroEmision tce = null;
		if(centroEmisionThin!=null) {
			Entidad findHeavyById = coreManager.getGenericEntidadManager().findHeavyById(centroEmisionThin.getId(),
				centroEmisionThin.getTipoEntidad());
			tce=((CentroEmision)findHeavyById).getTipoCentroEmision();
		}		
		List<TEmision> list=TEmision.getList(tce);
		
		TipoBasicSearchDialog<TEmision> dialog = new TipoBasicSearchDialog<TEmision>(
				searchGridRow.getClass(), 
				new TipoBasicAsyncProvider<TEmision>(list),
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Tipo de Emisión",
				"");
		TipoBasicSearchGridRow<TEmision> row= (TipoBasicSearchGridRow<TEmision>) dialog.show();
		// A null row means the dialog was dismissed, and the operation type is left unchanged.
		if (row!=null){
			// The manager call and the direct setter both run, so the choice takes effect on this
			// instance whether or not the manager applies it.
			coreManager.getOperacionManager().getTipoOperacionManager()
				.setTipoEmisionSiCorrespondeGuardandoEnCache(
						(TipoOperacion) tipoOperacionSearchGridRow.getTipo(),
						row.getTipo().getTipoEmision());
			((TipoOperacion) tipoOperacionSearchGridRow.getTipo()).setTipoEmision(row.getTipo().getTipoEmision());
		}
	}
	
	protected void pedirDatosComprobanteManual(OperacionModel model, boolean forzarPedirDatos) {
		// Mass confirmation never opens dialogs, and operations that ignore a quote are skipped
		// too.
		if(model.isProcessingFromConfirmacionMasiva()) {
			return;
		}
		Operacion operacion = model.getOperacion();
		TipoOperacion tipoOperacion = operacion.getTipoOperacion();
		if(TipoOperacionBase.ID_IGNORAR_PRESUPUESTO.equals(tipoOperacion.getId())) {
			return;
		}
		// Only manual emission asks; forzarPedirDatos asks again even when number and date are
		// already set.
		if(tipoOperacion.isTipoEmisionManual() &&
				(forzarPedirDatos || !datosComprobanteManualCargados(operacion))) {			
			ComprobanteManualDialog dialog = new ComprobanteManualDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					operacion.getComprobante().getCodificacion(),operacion.getComprobante().getFechaEmision(), coreManager.getValorManager());
			// A return of 0 is the JFace OK code; any other result keeps the old data and
			// publishes nothing.
			if(dialog.open()==0) {
				operacion.getComprobante().setCodificacion(dialog.getNumeroComprobante());
				operacion.getComprobante().setFechaEmision(dialog.getFechaEmision());
				Publisher.pushEvent(new ModoManualChanged(model));
			}
		}
	}
	
	private boolean datosComprobanteManualCargados(Operacion operacion) {
		// Both a non-blank number and an issue date are needed.
		if(StringUtils.isBlank(operacion.getComprobante().getCodificacion()) || 
				operacion.getComprobante().getFechaEmision()==null) {
			return false;
		}
		return true;
	}
	
	/**
	 * True when the required dates are present, either already or after the dialog; false if still
	 * missing. The dialog opens only when something is missing.
	 */
	private boolean pedirFechasObligatorias(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		boolean fechaVencObligatoria=isFechaVencimientoObligatoria(operacion);
		// A date range is required only for service vouchers.
		CambioFechaVencimientoPresupuestoDialog.RangoFechas rangoFechas = comprobante.isTipoServicio()?
				CambioFechaVencimientoPresupuestoDialog.RangoFechas.SERVICIO:CambioFechaVencimientoPresupuestoDialog.RangoFechas.NINGUNO;
		boolean rangoFechasObligatorio = !CambioFechaVencimientoPresupuestoDialog.RangoFechas.NINGUNO.equals(rangoFechas);
		boolean pedirFechas = false;
		if(fechaVencObligatoria && comprobante.getFechaVencimiento()==null) {
			pedirFechas = true;
		}
		if(rangoFechasObligatorio && !isRangoFechasValido(comprobante)) {
			pedirFechas = true;
		}
		if(!pedirFechas) {
			return true;
		}
		cambiarFechasComprobante(operacion, rangoFechas);
		// only the dates that are mandatory have to be filled in
		if(!fechaVencObligatoria || comprobante.getFechaVencimiento()!=null) {
			if(!rangoFechasObligatorio || isRangoFechasValido(comprobante)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Vouchers without a period always count as invalid, so requiring a range for them can never
	 * succeed.
	 */
	private boolean isRangoFechasValido(Valor	 comprobante) {
		if(comprobante instanceof IComprobanteConVencimientoOPeriodo) {
			IComprobanteConVencimientoOPeriodo factura = (IComprobanteConVencimientoOPeriodo)comprobante;
			return factura.isPeriodoValido();			
		}
		return false;
	}

	protected void cambiarAFactura() {
		OperacionModel model=modelFacturador;
		// Only ticket sales to a Cliente switch, and only for VAT codes "I" and "E"; any other
		// code keeps the ticket.
		if(!(model.getOperacion() instanceof OperacionVentaTicket)) {
			return;
		}
		Entidad entidad = model.getOperacion().getComprobante().getEntidadHeavy();
		if(!(entidad instanceof Cliente)) {
			return;
		}		
		Cliente cliente=(Cliente)entidad;
		String descripcionSituacionIVA = "";
		if("I".equals(cliente.getObjSituacionIVA().getCodigoExterno())) {
			descripcionSituacionIVA="Responsable Inscripto";
		}else if("E".equals(cliente.getObjSituacionIVA().getCodigoExterno())) {
			descripcionSituacionIVA="Exento";
		}else {
			return;
		}
		TipoOperacion tipoOperacionFC=(TipoOperacion)coreManager
				.getOperacionManager().getTipoOperacionManager()
				.findById(TipoOperacion.ID_VENTA_CON_FACTURA_POS);
		NotifierDialog.notify(
				"@@Client", 
				MessagesManager.tra("@@ClientChangedToSaleWithInvoice", new String[] {descripcionSituacionIVA}),
				NotificationType.WARN);
		// The switch goes through an event so listeners reload the new type, and the warning is
		// shown before it.
		Publisher.pushEvent(new TipoOperacionChanged(tipoOperacionFC));
	}
}
