package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.ws.facturaelectronica.IAfipFacturaElectronicaWSManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioClienteAdd;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioClienteGridRow;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioClienteSearchDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.ObservacionTicketsDialog;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.search.valor.SumaComprobantesDialog;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.HistoricoClienteWebServiceClient;
import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClient;
import com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

public class OperacionController {

	private transient Logger logger = Logger.getLogger(OperacionController.class);

	private OperacionModel modelFacturador;
	private ICoreManager coreManager;
	private INodoManager nodoManager;
	private IPuestoVentaManager puestoVentaManager;
	private TipoOperacionVentaProvider tipoOperacionProvider;
	private ILocalSession localSession;
	private IImpresionManager impresionManager;
	private IECFController ecfController;
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;

	@Autowired
	private IStockManager stockManager;
	private IBasicManager<Entidad> abstractEntidadManager;


	/**
	 * Cliente Web Service de interconsulta de stock
	 */
	private InterconsultaStockWebServiceClient interconsultaStockWebServiceClient;

	/**
	 * Cliente Web Service de histórico de clientes
	 */
	private HistoricoClienteWebServiceClient historicoClienteWebServiceClient;

	private ISucursalWebServiceDelegate sucursalWebServiceDelegate;

	@Autowired
	private IAfipFacturaElectronicaWSManager afipFacturaElectronicaWsManager;

	public IStockManager getStockManager() {
		return stockManager;
	}

	public void setStockManager(IStockManager stockManager) {
		this.stockManager = stockManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
		// The node manager is taken from the core manager, so this setter needs a non-null
		// argument.
		this.nodoManager = coreManager.getNodoManager();
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}

	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}

	public void setHistoricoClienteWebServiceClient(HistoricoClienteWebServiceClient historicoClienteWebServiceClient) {
		this.historicoClienteWebServiceClient = historicoClienteWebServiceClient;
	}

	public void setInterconsultaStockWebServiceClient(InterconsultaStockWebServiceClient interconsultaStockWebServiceClient) {
		this.interconsultaStockWebServiceClient = interconsultaStockWebServiceClient;
	}

	public void setAbstractEntidadManager(IBasicManager<Entidad> abstractEntidadManager) {
		this.abstractEntidadManager = abstractEntidadManager;
	}


	public void setImpresionManager(IImpresionManager impresionManager) {
		this.impresionManager = impresionManager;
	}

	/**
	 * The first list fills the comprobante the new operation already has. Each later list gets a
	 * new valor of the same type, attached to the operation. With an empty list the operation is
	 * saved with its initial comprobante left unfilled.
	 */
	private boolean emitirCuponesDeCambio(Operacion operacion, List<List<? extends ItemValor>> itemsXCupon) throws Exception {
		try {
			TipoOperacion tipoOperacion = (TipoOperacion) coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_CUPON_CAMBIO_POS);
			Operacion operacionCuponCambio = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, false);

			Valor cupon1 = operacionCuponCambio.getComprobante();
			Valor comprobanteVta = operacion.getComprobante();

			boolean primero = true;
			for (List<? extends ItemValor> list : itemsXCupon) {
				Valor cupon;
				if (primero) {
					primero = false;
					cupon = cupon1;
				} else {
					cupon = coreManager.getValorManager().crearValor(cupon1.getTipoValor());
					coreManager.getOperacionManager().addOperacionValor(operacionCuponCambio, cupon);
				}
				// Every coupon takes the entity and codificacion of the sale receipt.
				coreManager.getGenericEntidadManager().setEntidadValor(cupon, comprobanteVta.getEntidad());
				cupon.setCodificacion(comprobanteVta.getCodificacion());

				for (ItemValor itemValor : list) {
					ItemValor itemCupon = coreManager.getValorManager().addItemValor(cupon, itemValor.getProducto());
					itemCupon.setCantidad(itemValor.getCantidad());
					itemCupon.setPrecioUnitario(itemValor.getPrecioUnitario());
				}
			}

			// The sale receipt is linked to the coupon operation only after all coupons exist,
			// just before the save.
			coreManager.getOperacionManager().addOperacionValor(operacionCuponCambio, comprobanteVta);
			coreManager.getOperacionManager().save(operacionCuponCambio, true, true, true);
			NotifierDialog.notify("@@Notice", "@@TheChangeCouponWasSuccessfullyCreated", NotificationType.SUCCESS);
			return true;
		} catch (Exception e) {
			logger.error("Imposible crear cupones", e);
			return false;
		}
	}

	protected void aplicarPercepcionIIBB() {
		final OperacionModel model = modelFacturador;
		// Called before the invoicing model or its operation exists; logs and does nothing in that
		// case.
		if (model == null) {
			logger.warn("model aún nulo");
			return;
		}
		if (model.getOperacion() == null) {
			logger.warn("model aún sin operación");
			return;
		}
		aplicarPercepcionIIBB(model);
	}

	@SuppressWarnings("cast")
	private void verificarMontoObligadoFCE() {

		// solo para emisión electrónica
		if (!modelFacturador.getOperacion().getTipoOperacion().isTipoEmisionELECTRONICA()) {
			return;
		}

		BigDecimal montoObligadoFCE = Parametro.getManagerInstance().getFEMontoObligadoRecepcionFCE();

		final Valor comprobante = modelFacturador.getComprobante();

		// el comprobante no alcanza el monto obligado
		if (BigDecimalUtils.lowerThan(comprobante.getMontoPrincipal(), montoObligadoFCE)) {
			return;
		}

		// solo aplica a entidades comerciales
		if (!(comprobante.getEntidadHeavy() instanceof EntidadComercial)) {
			return;
		}

		// no aplica si es consumidor final
		boolean esClienteCF = coreManager.getClienteManager().isEntidadDefault(comprobante.getEntidad());
		if (esClienteCF) {
			return;
		}

		// The warning is shown at most once per model, and so is the web service query that
		// follows.
		if (modelFacturador.isEmitirFCEmostrado()) {
			return;
		}

		EntidadComercial ec = (EntidadComercial) comprobante.getEntidadHeavy();
		if (StringUtils.isBlank(ec.getCuit())) {
			OptionDialog.openWarning(MessagesManager.tra("@@FCE"), MessagesManager.tra("@@FCEnoCUIT"));
			return;
		}

		// consultar web service!!
		NotifierDialog.notify(MessagesManager.tra("@@FCE"), MessagesManager.tra("@@FCErequestingToAPI"), NotificationType.INFO);
		RCPUtils.doEvents();
		BigDecimal montoFCEparaEsteCUIT = afipFacturaElectronicaWsManager.getMontoObligadoRecepcionFCE(ec.getCuitSoloNumeros());

		// A failed query is also marked as shown, so it is not retried for this model.
		if (montoFCEparaEsteCUIT == null) {
			OptionDialog.openWarning(MessagesManager.tra("@@FCE"), MessagesManager.tra("@@FCEWsFailed"));
			modelFacturador.setEmitirFCEmostrado(true);
			return;
		}

		// monto 0
		if (BigDecimalUtils.zero(montoFCEparaEsteCUIT)) {
			return;
		}

		// no alcanza el monto
		if (BigDecimalUtils.lowerThan(comprobante.getMontoPrincipal(), montoFCEparaEsteCUIT)) {
			return;
		}

		OptionDialog.openWarning(MessagesManager.tra("@@FCE"), MessagesManager.tra("@@FCEAmountReached",
				new String[] { ec.getCuit(), montoFCEparaEsteCUIT.stripTrailingZeros().toPlainString() }));
		modelFacturador.setEmitirFCEmostrado(true);
	}

	/**
	 * Implementaci&oacute;n para obligatoriedad de percepci&oacute;n para IIBB
	 */
	protected void aplicarPercepcionIIBB(final OperacionModel model) {
		logger.debug("OperacionController.aplicarPercepcionIIBB(operacion)");
		final Operacion operacion = model.getOperacion();
		if (operacion == null) {
			logger.warn("no se informó operación");
			return;
		}
		if (operacion.getComprobante() == null) {
			logger.warn("operación sin comprobante");
			return;
		}
		// The cast is outside the try, so an entity that is not an EntidadComercial fails before
		// any perception work.
		EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();

		try {
			// The node's IIBB situation and the client's addresses are loaded before perceptions
			// are applied, since the calculation reads them.
			coreManager.fillSituacionIIBBparaNodo(operacion);
			if (cliente != null) {
				coreManager.getClienteManager().initialize(cliente, cliente.getDirecciones());
			}
			AlicuotasPercepcionIIBBParaJurisdicciones alicuotasPercepcionIIBBParaJurisdiccionesAplicadas = coreManager.getRetencionPercepcionManager().aplicarPercepcionesIIBB(operacion);
			if (alicuotasPercepcionIIBBParaJurisdiccionesAplicadas != null) {
				// Service errors returned in the result do not stop the sale; they are only shown
				// so the user can retry or enter the data by hand.
				if (StringUtils.isNotBlank(alicuotasPercepcionIIBBParaJurisdiccionesAplicadas.getErrorMessagesAsString())) {
					NotifierDialog.notify(
							"@@ServiceError",
							MessagesManager.tra("@@TryAgainOrYouMustBlockTheIIBBFormulasAndEnterTheDataManually", new String[] { alicuotasPercepcionIIBBParaJurisdiccionesAplicadas
									.getErrorMessagesAsString() }), NotificationType.ERROR);
				}
			}
		} catch (Exception e) {
			logger.error("¡Error en servicio ARBA! No se pudo obtener la alícuota de Percepción de IIBB.", e);
			NotifierDialog.notify("@@ErrorInServiceARBA", "@@ErrorWhenObtainingThePerceptionAliquotOfIIBB", NotificationType.ERROR);
		}
	}

	protected void agregarConvenioCliente(EntidadRelacion convenio) {
		if (convenio != null) {
			// The related entity is replaced by the full entity loaded by id before the event is
			// published.
			Entidad erHeavy = abstractEntidadManager.findById(convenio.getEntidadRelacion().getId());
			convenio.setEntidadRelacion(erHeavy);
			Publisher.pushEvent(new ConvenioClienteAdd(convenio));
		}
	}

	private boolean isCancelaRecibo = false;

	protected EntidadRelacion elegirConveniosCliente(List<EntidadRelacion> convenios, boolean compraCtaCte) {

		if (convenios != null && !convenios.isEmpty()) {

			List<EntidadRelacion> reciboCliente = new ArrayList<EntidadRelacion>();
			// para Pagar Recibos solo se deben cargar tarjetas, para evitar pagar un recibo con otro.
			try {
				// For client receipts only card agreements are offered. If the client has none,
				// the full list is shown instead.
				if (TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE.equals(modelFacturador.getOperacion().getTipoOperacion().getId())) {
					for (EntidadRelacion recibo : convenios) {
						if (TipoEntidad.ID_TARJETAS_CREDITOS_DEBITOS.equals(recibo.getEntidadRelacion().getTipoEntidad().getId())) {
							final EntidadRelacion r = recibo;
							reciboCliente.add(r);
						}
					}
				}
			} catch (Exception e) {
			}

			if (!reciboCliente.isEmpty()) {
				convenios = reciboCliente;
			}

			// buscar dialog con todos los convenios
			ConvenioClienteSearchDialog dialog = new ConvenioClienteSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), convenios);
			RCPUtils.doEvents();
			ConvenioClienteGridRow row = (ConvenioClienteGridRow) dialog.show();

			// Cancelling with exactly one card agreement marks the receipt as cancelled and
			// disables the receipt's entity.
			if (row == null && reciboCliente.size() == 1) {
				isCancelaRecibo = true;
				modelFacturador.getComprobante().getEntidad().setHabilitado(false);
			}
			// Null means the dialog was cancelled or the client has no agreements.
			return row != null ? (EntidadRelacion) row.getBaseEntity() : null;

		} else {
			// no tiene convenios
			return null;
		}
	}

	protected List<EntidadRelacion> obtenerConvenios(EntidadComercial source) {

		// Non-client entities get an immutable empty list; a null list from the client manager is
		// returned as null.
		if (source.isTipoEntidadCliente()) {
			List<EntidadRelacion> listER = coreManager.getClienteManager().findEntidadRelaciones((Cliente) source, null);
			if (listER != null) {
				for (EntidadRelacion er : listER) {
					// Each related entity is swapped for its heavy version so callers see its full
					// data.
					Entidad entidadRelacionada = coreManager.getGenericEntidadManager().findHeavyById(er.getEntidadRelacion().getId(), er.getEntidadRelacion().getTipoEntidad(), true);
					er.setEntidadRelacion(entidadRelacionada);
				}
				return listER;
			} else {
				return listER;
			}
		} else {
			return Collections.emptyList();
		}
	}

	public ISucursalWebServiceDelegate getSucursalWebServiceDelegate() {
		return sucursalWebServiceDelegate;
	}

	public void setSucursalWebServiceDelegate(ISucursalWebServiceDelegate sucursalWebServiceDelegate) {
		this.sucursalWebServiceDelegate = sucursalWebServiceDelegate;
	}

	protected void observacionTickets() {

		logger.info("OBSERVACION del TICKET");

		OperacionModel model = modelFacturador;

		Billete billete = coreManager.getOperacionManager().getBillete(model.getOperacion());
		ObservacionTicketsDialog dialog = new ObservacionTicketsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				coreManager.getConceptoManager(), model.getComprobante().getObservacionesSinTurno(), billete);
		RCPUtils.doEvents();

		dialog.open();
		// Observations change only when the dialog closes with OK.
		if (dialog.getReturnCode() != Window.OK) {
			return;
		}
		model.getComprobante().setObservacionesSinTurno(dialog.getObservaciones());

	}

	/**
	 * Permite sumar distintos comprobantes a un comprobante nuevo
	 */
	protected void sumarTickets() {

		SumaComprobantesDialog dialog = new SumaComprobantesDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager, puestoVentaManager, getLocalSession()
				.getUsuarioManager(), getLocalSession().getPuestoVenta(), getSubTiposValorComprobante(), tipoOperacionProvider, localSession, cajaManager);
		try {
			dialog.getOperacionSuma();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IECFController getEcfController() {
		return ecfController;
	}

	public void setEcfController(IECFController ecfController) {
		this.ecfController = ecfController;
	}

	private void fillLimitesOperacion(Operacion operacion) {
		if (operacion == null) {
			return;
		}

		// Without a print device, or with a non-fiscal one, all limits are set to zero.
		BigDecimal importeMaximo = BigDecimal.ZERO;
		int maxCanLineas = 0;
		BigDecimal maxCanUniLinea = BigDecimal.ZERO;
		// The print device must be resolved before it is read from the comprobante.
		coreManager.getOperacionManager().fillDispositivo(operacion);
		Dispositivo dispositivo = operacion.getComprobante().getDispositivoImpresion();
		if (dispositivo != null) {
			if (Dispositivo.isFiscal(dispositivo)) {
				ControladorFiscalBase<?> cf = ControladorFiscalBase.controladorFiscalFactory(dispositivo);
				importeMaximo = cf.getImporteFiscalMaximo(operacion);
				maxCanLineas = cf.getCantidadLineasPorComprobante();
				maxCanUniLinea = cf.getCantidadUnidadesPorLinea();
			}
		}
		operacion.setImporteMaximo(importeMaximo);
		operacion.setCantMaximaItems(maxCanLineas);
		operacion.setCantMaximaUnidadesPorItem(maxCanUniLinea);

	}

	/**
	 * Valida los límites generales del comprobante.
	 * @param operacion
	 * @return
	 */
	protected boolean validarLimitesComprobante(Operacion operacion) {
		// Limits are filled first because the manager validates against the values stored on the
		// operation.
		fillLimitesOperacion(operacion);
		StringBuffer errores = new StringBuffer();
		coreManager.getOperacionManager().validarLimitesComprobante(operacion, errores);
		String errors = errores.toString();
		if (StringUtils.isNotBlank(errors)) {
			logger.warn(MessagesManager.tra("@@ImposibleConfirmarOperacion") + (!errors.isEmpty() ? ":\n" + errors : ""));
			NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImposibleConfirmarOperacion") + (!errors.isEmpty() ? ":\n" + errors : ""), NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Returns null when there is no positive current-account payment, when the entity is not a
	 * client, when the limit is not positive, or when the total stays within the limit.
	 */
	private String excesoDeCuentaCorriente(Operacion operacion) {
		boolean hayCteCte = false;
		BigDecimal montoCtaCte = BigDecimal.ZERO;
		for (final Iterator iterator = operacion.getFormasDePago().iterator(); iterator.hasNext();) {
			final AbstractFormaDePago formaPago = (AbstractFormaDePago) iterator.next();
			if ((Object) formaPago instanceof CuentaCorriente) {
				// Only positive amounts are summed, so zero or negative current-account lines
				// neither trigger the check nor lower the total.
				if (BigDecimalUtils.positive(formaPago.getMontoPrincipal())) {
					hayCteCte = true;
					montoCtaCte = montoCtaCte.add(formaPago.getMontoPrincipal());
				}
			}
		}

		if (!hayCteCte) {
			// sin cuenta corriente no hay exceso
			return null;
		}

		final Entidad entidadComprobante = operacion.getComprobante().getEntidadHeavy();
		if (entidadComprobante != null) {
			if (entidadComprobante.isTipoEntidadCliente()) {
				final BigDecimal limiteCtaCte = ((Cliente) entidadComprobante).getLimiteCredito();
				// A zero, negative or missing credit limit means no limit check for this client.
				if (BigDecimalUtils.positive(limiteCtaCte)) {
					operacion.getComprobante().getEntidad().getObjSaldoActual();
					final Saldo saldoActual = coreManager.getOperacionManager().getSaldoManager().getSaldoActual(entidadComprobante, operacion.getComprobante().getNodoCreacion());
					// With no stored balance the client is taken to owe nothing, so only this
					// sale's amount counts against the limit.
					final BigDecimal saldoReal = saldoActual != null ? saldoActual.getSaldo() : BigDecimal.ZERO;
					// Over the limit only when the result is negative; landing exactly on it
					// passes. Example: limit 1000, balance 700, current-account amount 400 gives
					// 1000 - 1100 = -100, which is reported as excess. A 300 amount gives 0 and
					// passes.
					if (!BigDecimalUtils.positiveOrZero(limiteCtaCte.subtract(saldoReal.add(montoCtaCte)))) {
						return detalleDeExcesoDeCuentaCorriente(entidadComprobante.getNombre(), montoCtaCte, saldoReal.add(montoCtaCte), limiteCtaCte);
					}
				}
			}
		}
		return null;
	}

}
