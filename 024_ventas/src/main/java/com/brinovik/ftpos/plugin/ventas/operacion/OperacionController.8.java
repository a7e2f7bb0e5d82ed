package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.valor.ComprobanteItemGridRow;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.compromisos.CompromisoPedidoPendienteHandler;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewRecargar;
import com.brinovik.ftpos.plugin.ventas.dialog.ConfirmacionMasivaDialog;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the actions chosen on a sales receipt and loads the resulting operation into
 * modelFacturador. Methods that build a new operation set it on the model before publishing
 * OperacionLoad, so listeners read the new operation.
 */
public class OperacionController {

	private transient Logger logger = Logger.getLogger(OperacionController.class);

	private OperacionModel modelFacturador;
	private ICoreManager coreManager;
	private TipoOperacionVentaProvider tipoOperacionProvider;

	private CompromisoPedidoPendienteHandler compromisoPedidoPendienteHandler;

	/**
	 * Holds actions queued to run later. Voiding with refacturar-after-void enabled replaces its
	 * whole content with a single REFACTURAR.
	 */
	private List<AccionPendiente> operacionesPendientes;

	private void realizarAccionComprobanteAnulacion(Operacion operacion, ComprobanteSearchAccion accion)
			throws Exception {
		try {

			Valor comprobante = operacion.getComprobante();

			if (TipoOperacion.ID_EMITIR_REMITO.equals(operacion.getTipoOperacion().getId())) {
				NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"),
						MessagesManager.tra("@@ImpossibleToConfirmOperation") +
						MessagesManager.tra("@@YouCantOverrideAReferral"),
						NotificationType.ERROR);
				throw new IllegalArgumentException("No se puede anular un Remito.");
			}

			if (comprobante.isAnulado() || comprobante.isAnulador()) {
				NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"),
						MessagesManager.tra("@@ImpossibleToConfirmOperation") +
						MessagesManager.tra("@@YouCannotVoidAValueThatHasAlreadyBeenVoidedOrACreditNote"),
						NotificationType.ERROR);
				throw new IllegalArgumentException("No se puede anular un Valor ya anulado o una Nota de Credito.");
			}

			if (Parametro.getManagerInstance().getRefacturarLuegoDeAnular()) {
				// Any earlier pending actions are dropped, and reissuing the same operation is
				// queued.
				operacionesPendientes.clear();
				operacionesPendientes.add(new AccionPendiente(ComprobanteSearchAccion.REFACTURAR, operacion));
			}

			for (OperacionValor  operacionValor : operacion.getOperacionesValor()) {
				Valor valor = operacionValor.getValor();

				// A POS voucher still in INGRESADO state blocks voiding the whole operation.
				if (TipoValor.ID_VALE_POS.equals(valor.getTipoValor().getId()) && valor.isEstadoINGRESADO()) {
					NotifierDialog.notify("@@ErrorDatos",
							MessagesManager.tra("@@ValeSinEntregar",
									new String[]{valor.toString(), valor.getEstado().toString()}),
							NotificationType.ERROR);
					throw new ValidationException("", new Exception(
							"El Valor " + valor + " no puede estar en estado " + valor.getEstado()));
				}
			}

			// Obtener operacion anulacion
			Operacion opAnul;
			// Temporary or presupuesto operations get a plain operation of the returned void type,
			// flagged as a void that ignores the temporary mode. All others take the void path
			// below.
			TipoOperacion tipoOperacionAnulacion = obtenerOperacionAnulacionTemporalOrPresupuesto(operacion);

			if (tipoOperacionAnulacion != null) {
				opAnul = coreManager.getOperacionManager().obtenerOperacion(operacion, tipoOperacionAnulacion);
				opAnul.setAnulacion(true);
				opAnul.setIgnoraTemporal(true);

			} else {
				Long idOperacionAnulacion = null;
				Long id = operacion.getTipoOperacion().getId();
				TipoOperacion tipoOpAnulacion = tipoOperacionProvider.getTipoOperacionAnulacion(id);

				if (tipoOpAnulacion != null) {
					idOperacionAnulacion = tipoOpAnulacion.getId();
				} else {
					// With no void type configured, a POS credit note is used.
					idOperacionAnulacion = TipoOperacion.ID_NOTA_DE_CREDITO_POS;
				}
				boolean setEstadosDestino = false;
				opAnul = coreManager.getOperacionManager().obtenerOperacionAnulacion(operacion, idOperacionAnulacion,
						setEstadosDestino);

				// A receipt void carries one non-editable item for the whole amount. For example,
				// a principal of 1500 becomes 1 x 1500.
				if (operacion.getTipoOperacion().isTipoOperacionIngresarRecibo()) {

					opAnul.setItemsEditables(Boolean.FALSE);

					// The unit price set below reads this principal, so this copy must happen
					// before the item is added.
					opAnul.getOperacionValorComprobante().getValor().setMontoPrincipal(
							operacion.getOperacionValorComprobante().getValor().getMontoPrincipal());

					Valor recibo = operacion.getComprobante();
					recibo.getItemsValor().clear(); // se eliminan todos los items

					Producto producto = new Producto();
					producto.setNombre("MONTO CUENTA CORRIENTE");
					TipoAlicuotaIva taiExento = (TipoAlicuotaIva) coreManager.getItemValorManager().getProductoManager().getTipoAlicuotaIvaManager().findById(1L);
					producto.setTipoAlicuotaIva(taiExento);

					ItemValor itemValor = coreManager.getValorManager().addItemValor(opAnul.getComprobante(), producto);

					itemValor.setCantidad(BigDecimal.ONE);
					itemValor.setNumeroOcurrencia((short)1);
					itemValor.setPrecioUnitario(opAnul.getComprobante().getMontoPrincipal());
				}
			}

			// Links the void back to the operation it cancels.
			opAnul.setIdOperacionOriginal(operacion.getId());

			initializeOperacionData(opAnul, false);

			// The cash refund is applied only after the void has been initialized.
			if (ComprobanteSearchAccion.NC_REINTEGRO_EFECTIVO.equals(accion)) {
				coreManager.getOperacionManager().reintegrarEnEfectivo(opAnul);
			}

			modelFacturador.setOperacion(opAnul);
			Publisher.pushEvent(new OperacionLoad(modelFacturador));

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionComprobanteValeProducto(List<ComprobanteItemGridRow> itemsGrilla, Operacion operacion)
			throws Exception {
		try {
			// If authorization is denied, the method returns without emitting or notifying.
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Vale Producto", Acciones.VALEDEPRODUCTO.toString())) {

				Operacion operacionEmitirVale = emitirValeProductos(itemsGrilla, operacion);

				// A null result means no voucher was emitted. Nothing is saved and pending
				// commitments are left untouched.
				if (operacionEmitirVale != null) {
					coreManager.getOperacionManager().save(operacionEmitirVale, true, true, true);
					modelFacturador.setUltimoComprobanteGuardado(operacionEmitirVale);
					NotifierDialog.notify(
							MessagesManager.tra("@@ConfirmacionExitosa"),
							MessagesManager.tra("@@LaOperacionSeConfirmoGraboCorrectamente"),
							NotificationType.SUCCESS);

					// Pending commitments are processed only after the voucher was saved.
					compromisoPedidoPendienteHandler.procesarItemsValeEmitido(itemsGrilla);
				}
			}

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionSetCantidadAReponer(List<ComprobanteItemGridRow> itemsGrilla) throws Exception {
		try {
			List<ItemValor> itemsComprobanteParaActualizar = new ArrayList<ItemValor>();

			for (ComprobanteItemGridRow comprobanteItemGridRow : itemsGrilla) {
				// Reemplazo el ItemValor y me aseguro de que este asociado y actualizado en
				// BBDD
				ItemValor ivComprobante =
						(ItemValor) coreManager.getItemValorManager().merge(comprobanteItemGridRow.getItemValor());

				BigDecimal cantAReponer = comprobanteItemGridRow.getCantidadAReponer();

				// Only rows with a quantity that is zero or positive are saved. Other rows are
				// still merged. Saving and the success notice happen even when no row qualifies.
				if (BigDecimalUtils.positiveOrZero(cantAReponer)) {
					ivComprobante.setCantidadAReponer(cantAReponer);
					itemsComprobanteParaActualizar.add(ivComprobante);
				}
			}

			coreManager.getItemValorManager().save(itemsComprobanteParaActualizar);

			NotifierDialog.notify(
					MessagesManager.tra("@@ConfirmacionExitosa"),
					MessagesManager.tra("@@LaOperacionSeConfirmoGraboCorrectamente"),
					NotificationType.SUCCESS);

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionComprobanteRescatar(List<Operacion> operaciones) throws Exception {
		try {
			// The list must not be empty. Only the first operation's voucher state is checked, and
			// it labels the notices for all of them.
			Operacion primeraOperacion = operaciones.get(0);
			Valor comprobante = primeraOperacion.getComprobante();

			// Un vale solo se puede rescatar si esta INGRESADO o ENTREGADO
			if (TipoValor.isTipoValorVale(comprobante.getTipoValor().getId()) &&
					!(comprobante.isEstadoINGRESADO() || comprobante.isEstadoENTREGADO())) {
				NotifierDialog.notify("@@ErrorVale",
						MessagesManager.tra("@@ValeEstadoNoRescatable",
								new String[]{ comprobante.toString(), comprobante.getEstado().toString() }),
						NotificationType.ERROR);

				throw new ValidationException("",
						new Exception(
								"El Vale " + comprobante.getCodificacion() + " no se puede rescatar en estado " + comprobante.getEstado().getDescripcion()));
			}

			if (operaciones.size() > 1) {
				// Joins the codes with commas, for example "0001-5,0001-6".
				StringBuffer sb = new StringBuffer();
				for (Operacion o : operaciones) {
					if (sb.length() > 0)
						sb.append(',');
					sb.append(o.getComprobante().getCodificacion());
				}
				logger.debug("Rescatando operaciones " + primeraOperacion.getTipoOperacion().getDescripcion() + ", "
						+ comprobante.getTipoValor().getDescripcion() + " Nros " + sb.toString());
				NotifierDialog.notify("@@RescuingVouchers",
						comprobante.getTipoValor().getDescripcion() + " Nº " + sb.toString(), NotificationType.INFO);

			} else {
				logger.debug("Rescatando operación " + primeraOperacion.getTipoOperacion().getDescripcion() + ", "
						+ comprobante.getTipoValor().getDescripcion() + " Nro " + comprobante.getCodificacion());
				NotifierDialog.notify("@@RescuingVoucher",
						comprobante.getTipoValor().getDescripcion() + " Nº " + comprobante.getCodificacion(),
						NotificationType.INFO);
			}

			// Every rescued operation is initialized before it is stored in the model and the type
			// dialog opens.
			for (Operacion o : operaciones) {
				initializeOperacionData(o, false);
			}

			modelFacturador.setOperacionesRescatadas(operaciones);
			openTipoOperacionSearchDialog(false, true, true, operaciones);

		} catch (Exception e) {
			throw e;
		}
	}

	private boolean realizarAccionComprobanteConfirmacionMasiva(List<Operacion> operaciones) {
		// A one-element array lets the lambda write the result. showWhile runs it synchronously,
		// so the value is final when read. An exception counts as not confirmed.
		boolean[] result = new boolean[]{true};
		BusyIndicator.showWhile(Display.getCurrent(), () -> {
			try {
				ConfirmacionMasivaDialog dialog = new ConfirmacionMasivaDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						operaciones,
						coreManager,
						tipoOperacionProvider,
						getValidacionOnlineController()
				);
				result[0] = dialog.open() == Window.OK;
			} catch (Exception e) {
				result[0] = false;
				logger.error(e.getMessage(), e);
			}
		});

		return result[0];
	}

	/*
	 * Determina si el usuario decide actualizar los precios para una operacion desde un comprobante
	 */
	private boolean debeActualizarPrecios(final Operacion operacion) {
		// The user is asked only when the operation requests it. Otherwise the flag already stored
		// on the operation decides.
		if (operacion.preguntarSiActualizaPrecios()) {
			operacion.setActualizarPrecios(OptionDialog.openQuestion(
					"Confirmación",
					"¿Desea actualizar los precios de los productos?"));
		}
		return operacion.debeActualizarPrecios();
	}

	private void realizarAccionComprobanteRefacturar(Operacion operacion) throws Exception {
		try {
			Operacion opCopia = null;
			// The definitive operation type is used when one is configured. Otherwise this is a
			// plain copy of the same type.
			TipoOperacion tipoOpDef = tipoOperacionProvider.getTipoOperacionDefinitiva(operacion.getTipoOperacion().getId());
			if (tipoOpDef != null) {
				opCopia = coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, tipoOpDef, null, true,
						false, false, false);
			} else {
				opCopia = coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, false, false);
			}

			boolean actualizarPrecios = debeActualizarPrecios(opCopia);

			initializeOperacionData(opCopia, actualizarPrecios);
			opCopia.setRefacturacion(true);
			modelFacturador.setOperacion(opCopia);
			modelFacturador.setRefacturacion(true);

			// When confirming is not yet possible, the agreement view reloads before the operation
			// loads.
			if (!modelFacturador.isConfirmPossible()) {
				Publisher.pushEvent(new ConvenioViewRecargar());
			}
			Publisher.pushEvent(new OperacionLoad(modelFacturador));

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionComprobanteCuponCambio(Operacion operacion) throws Exception {
		try {
			Valor comprobante = operacion.getComprobante();
			Long tipoValor = comprobante.getTipoValor().getId();
			// Change coupons are allowed only for sales invoices, sales tickets and deposit
			// tickets.
			if (!(tipoValor.equals(TipoValor.ID_FACTURA_DE_VENTA_POS) || tipoValor.equals(TipoValor.ID_TICKET_DE_VENTA_POS)
					|| tipoValor.equals(TipoValor.ID_TICKET_SENA))) {

				NotifierDialog.notify("@@OperationNotAllowed", "@@OnlyForSalesReceipts", NotificationType.WARN);
			} else if (comprobante.isCodificacionNroCpbteDefault()) {

				NotifierDialog.notify("@@OperationNotAllowed", "@@TheTaxReceiptHasNotYetBeenPrinted",
						NotificationType.WARN);
			} else {

				Map<String, int[]> buttonData = new LinkedHashMap<String, int[]>();
				buttonData.put("C&upón único", new int[] { SWT.CTRL, 117 }); // Ctrl+u
				buttonData.put("Un Cupón por &art.", new int[] { SWT.CTRL, 97 }); // Ctrl+a
				buttonData.put("ESC Cancelar", new int[] { -1, 27 });

				OptionDialog ms = new OptionDialog("@@ChangeCoupon", null,
						"@@SelectCouponType", MessageDialog.QUESTION, buttonData, 0);

				// Button index 0 gives a single coupon and 1 gives one coupon per unit. Escape or
				// any other result issues nothing.
				int result = ms.open();

				Set<ItemValor> itemsCupon = comprobante.getItemsValor();
				List<List<? extends ItemValor>> itemsXCupon = new ArrayList<List<? extends ItemValor>>();
				switch (result) {
				case 0: // Unico
					itemsXCupon.add(new ArrayList<ItemValor>(itemsCupon));
					emitirCuponesDeCambio(operacion, itemsXCupon);
					break;
				case 1: // Uno por articulo
					List<ItemValor> itmCupon;
					int canCup = 0;
					for (ItemValor iv : itemsCupon) {
						// Quantities are truncated to whole units. For example, 2.5 gives 2
						// coupons and 0.5 gives none. Each copy keeps only the product, the unit
						// price and a quantity of 1.
						for (int i = 0; i < iv.getCantidad().intValue(); i++) {
							itmCupon = new ArrayList<ItemValor>();
							ItemValor ivCopia = new ItemValor();
							ivCopia.setProducto(iv.getProducto());
							ivCopia.setPrecioUnitario(iv.getPrecioUnitario());
							ivCopia.setCantidad(BigDecimal.ONE);
							itmCupon.add(ivCopia);
							itemsXCupon.add(itmCupon);
							canCup++;
						}
					}
					// Items of 6 and 5 units make 11 coupons, which exceeds the limit, so no
					// coupon is issued and the user is told to choose a single coupon.
					if (canCup <= 10) { // hasta 10 cupones
						emitirCuponesDeCambio(operacion, itemsXCupon);
					} else {
						NotifierDialog.notify("@@TooManyCouponsForThisVoucher",
								"@@SelectTheOptionSingleCoupon", NotificationType.WARN);
					}
					break;

				default:
					break;
				}
			}

		} catch (Exception e) {
			throw e;
		}
	}

	private void realizarAccionEventoFuturo(Operacion operacion) throws Exception {
		try {
			// The future event is always a copy using the emitir-evento type, whatever the
			// original operation type was.
			TipoOperacion tipoOpDef = (TipoOperacion) coreManager.getOperacionManager().getTipoOperacionManager()
					.findById(TipoOperacionBase.ID_EMITIR_EVENTO);
			Operacion opCopia = coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, tipoOpDef, null,
					true, false, false, false);

			boolean actualizarPrecios = debeActualizarPrecios(opCopia);

			initializeOperacionData(opCopia, actualizarPrecios);

			Valor valorOriginal = operacion.getOperacionValorComprobante().getValor();

			// The original receipt value is attached only after the copy has been initialized.
			opCopia.addOperacionValor(valorOriginal);

			opCopia.setRefacturacion(true);
			modelFacturador.setOperacion(opCopia);
			modelFacturador.setRefacturacion(true);

			if (!modelFacturador.isConfirmPossible()) {
				Publisher.pushEvent(new ConvenioViewRecargar());
			}
			Publisher.pushEvent(new OperacionLoad(modelFacturador));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Every exception raised here is logged and swallowed, so callers never learn that an action
	 * failed.
	 */
	private void realizarAccionComprobante(AccionPendiente accionPendiente) {
		try {
			ComprobanteSearchAccion accion = accionPendiente.getAccion();

			// Restarts query statistics, labelled with the action that is about to run.
			QueryStats.reset("Inicio V-Accion " + accion);

			Operacion operacion;
			// A preloaded action uses the operation object as given. Otherwise the manager is
			// cleared and the full operation is read again by id before use.
			if (accionPendiente.isPreloaded()) {
				operacion = accionPendiente.getOperacion();
			} else {
				// Se recarga la operacion completa desde la base
				coreManager.getOperacionManager().clear();
				operacion = (Operacion) coreManager.getOperacionManager().findById(accionPendiente.getOperacion().getId());
				coreManager.getOperacionManager().initializeAll(operacion);
			}

			// This control check runs before any dispatch. When it applies, product control runs
			// instead of the requested action, which is then skipped.
			if (requiereControlEnRescateIndividual(operacion, esAccionRescate(accion),
					Parametro.getManagerInstance().forzarControlMercaderia(), ApplicationConfigurations.Modo.TEMPORAL.equals(ApplicationConfigurations.getModo()))) {
				realizarAccionComprobanteControlProductos(operacion, true, accionPendiente.isPreloaded());
				return;
			}

			if (ComprobanteSearchAccion.ANULACION.equals(accion) || ComprobanteSearchAccion.NC_REINTEGRO_EFECTIVO.equals(accion)) {
				realizarAccionComprobanteAnulacion(operacion, accion);

			} else if (ComprobanteSearchAccion.VALE_PRODUCTO.equals(accion)) {
				realizarAccionComprobanteValeProducto(accionPendiente.getItemsGrilla(), operacion);

			} else if (ComprobanteSearchAccion.CANTIDAD_A_REPONER.equals(accion)) {
				realizarAccionSetCantidadAReponer(accionPendiente.getItemsGrilla());

			} else if (esAccionRescate(accion)) {
				realizarAccionComprobanteRescatar(Arrays.asList(operacion));

			} else if (ComprobanteSearchAccion.REIMPRIMIR.equals(accion)) {
				coreManager.getOperacionManager().reimprimir(operacion);

			} else if (ComprobanteSearchAccion.REFACTURAR.equals(accion)) {
				// Reissuing runs only when canBeReissued allows it. Otherwise nothing happens.
				if (canBeReissued(operacion, accion)) {
					realizarAccionComprobanteRefacturar(operacion);
				}

			} else if (ComprobanteSearchAccion.CUPON_CAMBIO.equals(accion)) {
				realizarAccionComprobanteCuponCambio(operacion);

			} else if (ComprobanteSearchAccion.CONTROL_PRODUCTOS.equals(accion)) {
				realizarAccionComprobanteControlProductos(operacion, false, accionPendiente.isPreloaded());

			} else if (ComprobanteSearchAccion.EVENTO_FUTURO.equals(accion)) {
				realizarAccionEventoFuturo(operacion);
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

}
