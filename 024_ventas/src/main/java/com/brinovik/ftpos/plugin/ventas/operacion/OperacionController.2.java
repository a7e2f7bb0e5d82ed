package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.auditoria.AuditoriaResetEvent;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.dialog.CambioFechaVencimientoPresupuestoDialog;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.TipoPrecioVentaConfiguradoChange;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionCambiarFechaVencimiento;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConsultarComprobante;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.event.FormaDePagoEdition;
import com.brinovik.ftpos.plugin.ventas.totales.event.ValidacionOnlineRequest;
import com.brinovik.ftpos.plugin.ventas.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.promocion.manager.PromocionManager;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoPromocion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

/**
 * Registers the sale-screen handlers on the Publisher. A preEvent cancels through e.cancelar(),
 * but it never returns early, so every later check in the same preEvent still runs.
 */
public class OperacionController {

	private transient Logger logger = Logger.getLogger(OperacionController.class);

	private OperacionModel modelFacturador;
	private ICoreManager coreManager;
	private ILocalSession localSession;

	@SuppressWarnings("rawtypes")
	private List<AccionPendiente> operacionesPendientes;

	/**
	 * Returns true only for the five presupuesto operation types. Any other id, including null,
	 * gives false.
	 */
	protected boolean operacionNoTraza(Long idTipoOperacion) {
		if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_PRESUPUESTO_LICITACION.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_PRESUPUESTO_TC.equals(idTipoOperacion)
				|| TipoOperacion.ID_GENERAR_PRESUPUESTO_INTERNO.equals(idTipoOperacion)
				|| TipoOperacion.ID_PRESUPUESTO_INTERNO.equals(idTipoOperacion)) {
			return true;
		}
		return false;
	}

	protected void addHandlerForOperacionReset() {
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {
			@Override
			public void preEvent(OperacionReset e) {

				OperacionModel model = modelFacturador;

				// EN CASO DE SER UN PUESTO CONCOMITANTE
				// NO SE PERMITE ELIMINAR UNA OPERACIÓN EN CURSO

				if (localSession.getPuestoVenta().isConcomitante()
						&& coreManager.getOperacionManager().validarCantidadItems(model.getOperacion())) {
					// Cancelling does not stop here. The pending-operations question below can
					// still appear for the same reset.
					e.cancelar();
					NotifierDialog.notify(MessagesManager.tra("@@OperationNotAllowed"),
							MessagesManager.tra(
									"@@ThisPositionIsConcomitantYouCannotCancelAnOperationInProgress"),
							NotificationType.ERROR);
				}

				// PERMITO REINICIAR SI HAY OPERACIONES PENDIENTES
				// SIEMPRE QUE SE CONFIRME
				if (operacionesPendientes != null && !operacionesPendientes.isEmpty()) {
					if (OptionDialog.openQuestion("Comprobantes",
							"Aún quedan operaciones sin confirmar. ¿Desea ignorarlas?")) {
						// Accepting drops the whole pending list so the reset goes ahead.
						// Declining cancels the reset and keeps the list.
						operacionesPendientes.clear();
						operacionesPendientes = null;
					} else {
						e.cancelar();
					}
				}
			}

			@Override
			public void runEvent(OperacionReset e) {
				// LIMPIO LA OPERACION
				resetOperacion();
			}

			@Override
			public void postEvent(OperacionReset e) {
				// The audit reset event is pushed after resetOperacion() has cleared the
				// operation.
				Publisher.pushEvent(new AuditoriaResetEvent());
			}

		});
	}

	@SuppressWarnings("unchecked")
	protected void addHandlersParaConfirmacion() {
		Publisher.addHandler(new EventHandler<OperacionPreConfirm>(OperacionPreConfirm.class) {
			@Override
			public void preEvent(OperacionPreConfirm e) {

				logger.debug("PRE Confirmar operación");

				OperacionModel model = (OperacionModel) e.getSource();
				Operacion operacion = model.getOperacion();

				// APLICAR PROMOCIONES, SI CORRE Y SE APLICARON
				// AUTOMATICAMENTE LOS DESCUENTOS SE DEBE MOSTRAR
				// SEGUN CORRESPONDA UN POPUP INFORMATIVO
				if (e.isMostrarPopupPromociones() && PromocionManager.debeCalcularPromociones(operacion)) {
					// When the applied promotions changed, the first confirm is cancelled so the
					// user sees the popup. The snapshot is copied at the same time, so confirming
					// again with no change goes through.
					boolean mostroPromociones = mostrarPromocionesAplicadasAlConfirmarPrimeraVez(model.getOperacionAdapter());
					if (mostroPromociones) {
						e.cancelar();
					}
				}

				// LLAMAMOS AL VALIDAR LIMITES DE COMPROBANTES
				if(!validarLimitesComprobante(operacion)) {
					e.cancelar();
				}

				// SI DEBE PEDIR AUTORIZACION EN LA TANDA LO VALIDO DESPUES
				if (model.getPermisosDeTanda() == null && !limiteDeCreditoAutorizado(model)) {
					e.cancelar();
				}

				if(!validarStockPorItem(model)) {
					e.cancelar();
				}

				if(!validarReciboPorComprobante(model)) {
					e.cancelar();
				}

				// Se controla si hay que seleccionar un prototipo sino se valida si tiene prototipos
				Publisher.pushEvent(new PrototipoValorSelection(model, model.getOperacionAdapter().getOperacionValorComprobante()));

				tzEntregaVales(model);
			}

			private boolean validarReciboPorComprobante(OperacionModel model) {
				Operacion operacion = model.getOperacion();

				// A receipt cancelled by comprobantes is always rejected here, so that id never
				// reaches the item loop below.
				if (TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(operacion.getTipoOperacion().getId())) {
					logger.warn(MessagesManager.tra("@@ImposibleConfirmarOperacion") + ":\n" + "No se permite Cancelar un Recibo Por Comprobantes.");
					NotifierDialog.notify("@@ConfirmarOperacion",
							MessagesManager.tra("@@ImposibleConfirmarOperacion") + ":\n" + "No se permite Cancelar un Recibo Por Comprobantes.",
							NotificationType.ERROR);
					return false;
				}

				if (operacion.getTipoOperacion().isTipoOperacionIngresarRecibo()
						|| TipoOperacion.ID_ANULAR_RECIBO_CLIENTE.equals(operacion.getTipoOperacion().getId())
						|| TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(operacion.getTipoOperacion().getId())) {
					// Every item must have a null product name or exactly "MONTO CUENTA
					// CORRIENTE". Items checked before the first mismatch have already had their
					// quantity set to 1.
					for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
						if (itemValor.getProducto().getNombre() != null &&
						!"MONTO CUENTA CORRIENTE".equals(itemValor.getProducto().getNombre())) {
							logger.warn(MessagesManager.tra("@@ImposibleConfirmarOperacion") + ":\n" + "El nombre del Producto NO corresponde a un RECIBO.");
							NotifierDialog.notify("@@ConfirmarOperacion",
									MessagesManager.tra("@@ImposibleConfirmarOperacion") + ":\n" + "El nombre del Producto NO corresponde a un RECIBO.",
									NotificationType.ERROR);
							return false;
						}

						// Receipt lines always count as one unit, whatever quantity was entered.
						itemValor.setCantidad(BigDecimal.ONE);
					}
				}

				try {
					if (TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(operacion.getTipoOperacion().getId())) {
					}

				} catch (Exception e) {

				}

				return true;
			}

			@Override
			public void runEvent(OperacionPreConfirm e) {

				logger.debug("Preparar confirmación");

				// syncExec runs on the SWT UI thread and blocks the caller until it ends. A
				// RuntimeException there is logged and turns into a cancel.
				Display.getDefault().syncExec(() -> {

					try {

						// GENERAMOS LOS DATOS DE LA OPERACION Y LOS
						// COMPROBANTES PARA SU CONFIRMACION BASICA
						if (!prepararConfirmacion((OperacionModel) e.getSource(), e.getFormaCierre())) {
							e.cancelar();
						}

					} catch (RuntimeException ex) {
						logger.error("Error al preparar la confirmación", ex);
						e.cancelar();
					}
				});

			}

		});

		Publisher.addHandler(new EventHandler<OperacionConfirm>(OperacionConfirm.class) {

			@Override
			public void preEvent(OperacionConfirm e) {

				logger.debug("PRE grabado de la operación");

				// Throwable is caught so that even an Error cancels the save instead of letting it
				// proceed.
				try {

					OperacionModel model = (OperacionModel) e.getSource();
					if (!revalidarControlesQueDependenDeLaTanda(model)) {
						e.cancelar();
					}

				} catch (Throwable ex) {
					logger.error("Error al revalidar los controles de la tanda", ex);
					e.cancelar();
				}

			}

			@Override
			public void runEvent(OperacionConfirm e) {

				logger.debug("Confirmar operación");

				Display.getDefault().syncExec(() -> {
					if (!grabarConfirmacionPreparada((OperacionModel) e.getSource(), e.getFormaCierre(), e.isGuardarEventosAInformar())) {
						e.cancelar();
					}
				});
			}

			@Override
			public void postEvent(OperacionConfirm e) {

				logger.debug("POST Confirmar operación");
				System.gc();

				// The next pending operation is processed only when the confirmed model is this
				// controller's facturador model.
				if (isModelFacturador((OperacionModel) e.getSource())) {
					procesarSiguienteOperacionPendiente();
				}
			}

		});
	}

	private void tzEntregaVales(OperacionModel model) {
		try {
			Operacion operacion = model.getOperacion();
			if (TipoOperacion.ID_ENTREGAR_VALE.equals(operacion.getTipoOperacion().getId())) {

				// BUSCO ITEMS VALORES SIN EVENTOS DE TRAZABILIDAD
				for (ItemValor iv : model.getOperacionAdapter().getOperacionValorComprobante().getItemsValor()) {

					// This counts the traceability events, one unit each. For example, quantity 3
					// with 2 events triggers loading, while 2 with 2 does not.
					BigDecimal cantidad = BigDecimal.ZERO;
					for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
						cantidad = cantidad.add(BigDecimal.ONE);
					}

					// BigDecimal.equals also compares scale. The count has scale 0, so only a
					// quantity with scale 0 can match it.
					if (!iv.getCantidad().equals(cantidad)) {

						iv.setCargadoDesdeControlMercaderia(true);

						// SI EL ITEM NO CARGO TRAZABILIDAD LANZO EVENTO PARA CARGARLA
						Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(model.getOperacion(), iv, null, Arrays.asList(iv), null,
								true, iv.getEsDesdeLectorBarras()));

						// MARCAMOS LAS UT COMO UTILIZADAS

						Set<EventoTrazabilidad> eventosTrazabilidad = iv.getEventosTrazabilidad();

						for (EventoTrazabilidad et : eventosTrazabilidad) {
							UnidadTrazable ut = et.getUnidadTrazable();
							// Only units whose GTIN is longer than 5 characters are marked
							// dispensed, get stock zero, and get a movement of -1.
							if (ut != null && ut.getGtin() != null && ut.getGtin().length() > 5) {
								et.setEstado("A");

								ut.setDispensada(true);
								ut.setStock(BigDecimal.ZERO);

								// GUARDO LOS DATOS PARA TRAZA
								et.setOperacion(operacion);
								et.setCodMovimientoTraz("E");
								et.setMovimiento(BigDecimal.ONE.negate());

							}
						}

					}

				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the rest of the pre-confirmation still runs.
			e.printStackTrace();
		}

	}

	private boolean mostrarPromocionesAplicadasAlConfirmarPrimeraVez(OperacionAdapter operacionAdapter) {

		// Returns true only when the promotions changed since the last snapshot. No context or no
		// promotion calculation means false with no snapshot taken.
		if(!PromocionManager.debeCalcularPromociones(operacionAdapter.getOperacion()))
			return false;

		if(operacionAdapter.getContextoPromocion() == null)
			return false;

		boolean mostroPromociones = false;

		// SE DEBE VER SI DEBEMOS MOSTRAR EL ESTADO DE LAS PROMOCIONES AL CONFIRMAR
		operacionAdapter.getContextoPromocion().actualizarHuboCambiosPromocionesAplicadas(operacionAdapter.getContextoPromocion());

		if(operacionAdapter.getContextoPromocion().huboCambiosPromocionesAplicadas()) {
			mostrarPromocionesAplicadas(operacionAdapter.getContextoPromocion());
			mostroPromociones = true;
		}

		// COPIO LAS PROMOCIONES ACTUALES A PROMOCIONES ANTERIORES
		if(operacionAdapter.getContextoPromocion() != null)
			operacionAdapter.getContextoPromocion().copiarPromocionesActualesAPromocionesAnteriores();

		return mostroPromociones;
	}

	private void mostrarPromocionesAplicadas(ContextoPromocion contextoPromocion) {

		List<String> mensajes = PromocionManager.obtenerMensajesPromocionesAplicadas(contextoPromocion);
		if(!mensajes.isEmpty()) {
			StringBuffer sbPromosAplicadas = new StringBuffer();

			for (String mensajePromo : mensajes) {
				// Each message ends with "\n\r" in the popup text.
				sbPromosAplicadas.append(mensajePromo + "\n\r");
			}

			OptionDialog.openInformation("Promociones aplicadas", sbPromosAplicadas.toString());
		}

	}

	protected void addHandlerForValidacionOnlineRequest() {

		Publisher.addHandler(new EventHandler<ValidacionOnlineRequest>(ValidacionOnlineRequest.class) {
			@Override
			public void preEvent(ValidacionOnlineRequest e) {

				// If any link from row to operation is null, the limit check is skipped and the
				// request is not cancelled.
				if(e != null && e.getSource() != null && ((OperacionValorGridRow)e.getSource()).getOperacionValor() != null &&
						((OperacionValorGridRow)e.getSource()).getOperacionValor().getOperacionAdapter() != null &&
						((OperacionValorGridRow)e.getSource()).getOperacionValor().getOperacionAdapter().getOperacion() != null) {

					// VALIDAMOS QUE NO HAYAN SALTADO LIMITES
					if(!validarLimitesComprobante(((OperacionValorGridRow)e.getSource()).getOperacionValor().getOperacionAdapter().getOperacion()))
						e.cancelar();
				}

			}
		});
	}

	protected void addHandlerForOperacionLoad() {

		Publisher.addHandler(new EventHandler<OperacionLoad>(OperacionLoad.class) {

			@Override
			public void runEvent(OperacionLoad evt) {

				// APLICAR O NO IIBB SIN NOTIFICACION
				aplicarPercepcionIIBB();

				Operacion operacion = ((OperacionModel) evt.getSource()).getOperacion();

				// SI EL ITEM VALOR ES UNA RECETA DEBO APLICAR SU TIPO DE VENTA VÁLIDO
				for (OperacionValor ov : operacion.getOperacionesValor()) {

					Valor valor = ov.getValor();

					// Only the first Receta, or the first Factura with PPP price, fires the
					// price-type change. The loop then stops.
					if (valor instanceof Receta) {
						Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange(valor.getEntidad()));
						break;
					} else if (valor instanceof Factura
							&& coreManager.getOperacionManager().tienePrecioPPP(operacion)) {
						Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange(valor.getCliente()));
						break;
					}

				} // FIN FOR

				// Mandatory dates are requested after the price type has been set.
				pedirFechasObligatorias(operacion);

			}
		});

	}

	@SuppressWarnings("unused")
	private boolean esNotaCreditoDirectaElectronica(Valor comprobante) {
		// SI ES NC sin comprobante y es electronica
		if (comprobante.isAnulador() && comprobante.getComprobante() == null && "E".equals(comprobante.getEsFiscal())) {
			return true;
		}
		return false;
	}

	protected void addHandlerForOperacionPartChange() {

		Publisher.addHandler(new EventHandler<OperacionPartChange>(OperacionPartChange.class) {

			@Override
			public void preEvent(OperacionPartChange e) {

				// For an anulacion, every part change except a reset is cancelled. The close user
				// is still cleared below, even when cancelled.
				if (!(e instanceof OperacionReset) && modelFacturador.getOperacion().isAnulacion()) {
					e.cancelar();
				}

				// A payment-form edition keeps the close user. Any other change requires it again.
				if (!(e instanceof FormaDePagoEdition)) {
					localSession.setUsuarioCierre(null);
				}

			}

			@Override
			public void runEvent(OperacionPartChange e) {

				// APLICAR O NO IIBB SIN NOTIFICACION
				aplicarPercepcionIIBB();

			}

			@Override
			public void postEvent(OperacionPartChange e) {

				// VERIFICAR MONTO OBLIGADO PARA FACTURA DE CREDITO ELECTRONICA
				verificarMontoObligadoFCE();

			}

		});
	}

	protected void addHandlerForOperacionConsultarComprobante() {

		Publisher.addHandler(new EventHandler<OperacionConsultarComprobante>(OperacionConsultarComprobante.class) {

			@Override
			public void runEvent(OperacionConsultarComprobante evt) {
				// Passes null to consultarComprobantes.
				consultarComprobantes(null);
			}

			@Override
			public void preEvent(OperacionConsultarComprobante evt) {

				// NO PERMITO SELECCIONAR OPERACIONES SI HAY VALIDACIONES PENDIENTES
				Operacion operacion = modelFacturador.getOperacion();
				if (existenValidacionesPendientes(operacion)) {

					NotifierDialog.notify("@@OnlineValidation",
							MessagesManager.tra("@@ThereAreUnreversedTransactions"),
							NotificationType.WARN);

					evt.cancelar();
				}

			}

		});

	}

	protected void addHandlerForOperacionCambiarFechaVencimiento() {

		Publisher.addHandler(new EventHandler<OperacionCambiarFechaVencimiento>(OperacionCambiarFechaVencimiento.class) {

			@Override
			public void runEvent(OperacionCambiarFechaVencimiento evt) {

				OperacionModel model = modelFacturador;

				// SI HAY SERVICIOS SE CAMBIAN LAS FECHAS CON EL RANGO DE SERVICIO

				boolean hayServicios = model.getComprobante().isTipoServicio();
				// Service comprobantes change dates whatever the operation type or state. The
				// dialog result is not checked, so the event is never cancelled in this branch.
				if (hayServicios) {
					cambiarFechasComprobante(model.getOperacion(), CambioFechaVencimientoPresupuestoDialog.RangoFechas.SERVICIO);
				}
				// SI NO HAY SERVICIOS SOLO SE PERMITE EN OPERACIONES NUEVAS
				// QUE ADMITEN PEDIR FECHA DE VENCIMIENTO
				else if (permitePedirFechaVencimiento(model.getOperacion()) && model.getOperacion().esNuevo()) {
					// Only a new operation of a type allowed by permitePedirFechaVencimiento
					// reaches here. A false result cancels the event.
					if (!cambiarFechasComprobante(model.getOperacion(), CambioFechaVencimientoPresupuestoDialog.RangoFechas.NINGUNO)) {
						evt.cancelar();
					}
				} else {
					// The event is only notified here, not cancelled.
					NotifierDialog.notify("@@CambiarFechaVencimientoPresupuesto",
							"@@EstaFuncionAplicaSoloParaPresupuestosNuevos",
							NotificationType.ERROR);
				}

			}

		});

	}

	/**
	 * Only these four operation types may ask for a due date.
	 */
	private boolean permitePedirFechaVencimiento(Operacion operacion) {
		List<Long> idsOperacion = Arrays.asList(TipoOperacion.ID_EMITIR_PRESUPUESTO,
				TipoOperacion.ID_EMITIR_EVENTO,
				TipoOperacion.ID_VENTA_CON_FACTURA_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME);
		return idsOperacion.contains(operacion.getTipoOperacion().getId());
	}

	@SuppressWarnings("unused")
	private boolean requiereAutorizacionParaPedirFechaVencimiento(Operacion operacion) {
		List<Long> idsOperacion = Arrays.asList(TipoOperacion.ID_EMITIR_PRESUPUESTO,
				TipoOperacion.ID_EMITIR_EVENTO);
		return idsOperacion.contains(operacion.getTipoOperacion().getId());
	}

	private boolean isFechaVencimientoObligatoria(Operacion operacion) {
		// A due date is mandatory only for MiPyME invoice sales.
		return TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME.equals(operacion.getTipoOperacion().getId());
	}

	protected void addHandlerForCloseEvent() {

		Publisher.addHandler(new EventHandler<CloseEvent>(CloseEvent.class) {

			@Override
			public void preEvent(CloseEvent e) {

				OperacionModel model = modelFacturador;
				Operacion operacion = model.getOperacion();
				fillLimitesOperacion(operacion);

				// Only an unsaved operation (null id) that could still be confirmed blocks
				// closing. Its last warnings are shown first.
				if (operacion != null && operacion.getId() == null && model.isConfirmPossible()) {

					if (!model.getLastWarnings().isEmpty()) {
						NotifierDialog.notify("@@Attention", model.getLastWarnings(),
								NotificationType.WARN);
					}

					e.addProblem("Ventas: " + operacion.getTipoOperacion().toString() + " sin confirmar.");
				}
			}

		});

	}

}
