package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.interconsultaStock.IInterconsultaStockWsManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.valor.CargarTzItemComprobanteEvent;
import com.brinovik.ftpos.commons.ws.facturaelectronica.IAfipFacturaElectronicaWSManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.manager.ICondicionCierreManager;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.compromisos.CompromisoPedidoPendienteHandler;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.AbrirVendaConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionSelection;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.validaciononline.IValidadorOnline;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidacionOnlineController;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.valores.comprobante.modelo.DatosControlMercaderia;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.HistoricoClienteWebServiceClient;
import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClient;
import com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.springframework.beans.factory.annotation.Autowired;

public class OperacionController {
	private static final String LIMITE_DE_CREDITO = "L\u00edmite Cr\u00e9dito";
	private static final int MAX_PRODUCTOS_EN_EL_DETALLE = 8;
	private static final int MAX_LARGO_DESCRIPCION = 60;
	private static final boolean INCOMPATIBILIDADES_YA_CONFIRMADAS = true;
	private static final boolean INCOMPATIBILIDADES_SIN_CONFIRMAR = false;
	private static final boolean SIN_ENTREGAS_POSTERIORES = false;
	private transient Logger logger = Logger.getLogger(OperacionController.class);
	private OperacionModel modelFacturador;
	private DatosControlMercaderia datosControlMercaderiaCanastoPendiente;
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
	private IDepositoManager depositoManager;
	private IBasicManager<Entidad> abstractEntidadManager;
	private InterconsultaStockWebServiceClient interconsultaStockWebServiceClient;
	private HistoricoClienteWebServiceClient historicoClienteWebServiceClient;
	private ISucursalWebServiceDelegate sucursalWebServiceDelegate;
	private IInterconsultaStockWsManager interconsultaStockWsManager;
	@Autowired
	private IAfipFacturaElectronicaWSManager afipFacturaElectronicaWsManager;
	@Autowired
	private ValidacionOnlineController validacionOnlineController;
	@Autowired
	private IValidadorOnline simpleReciboTarjetaValidator;
	@Autowired
	private IValidadorOnline validadorOnlineMedioDePagoWebService;
	@Autowired
	private ICondicionCierreManager condicionCierreManager;
	private IProveedorManager proveedorManager;
	private CompromisoPedidoPendienteHandler compromisoPedidoPendienteHandler;
	/**
	 * Read once when the controller is built; later parameter changes are not seen.
	 */
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	private List<AccionPendiente> operacionesPendientes;
	Operacion operacionIgnorar;
	private Operacion temporalDeControlParcial;
	private static final int SIN_BOTON_POR_DEFECTO = -1;
	public static final String CONTEXT_ID_MULTIPLES_DEPOSITOS = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController";
	protected String contextIdMultiplesDepositos = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController.MultiplesDepositos";
	private IContextActivation contextMultiplesDepositos = null;
	private static OperacionController INSTANCE;
	private Long diasPeriodo;
	private boolean isCancelaRecibo = false;

	public OperacionController() {
		// Each construction replaces the shared instance; getInstance returns null until the first
		// constructor runs.
		OperacionController.INSTANCE = this;
	}

	public static OperacionController getInstance() {
		return OperacionController.INSTANCE;
	}

	public void init() {

		addHandlerForOperacionSelection();
		addHandlerForTipoOperacionChanged();
		addHandlerForOperacionReset();
		addHandlersParaConfirmacion();
		addHandlerForValidacionOnlineRequest();
		addHandlerForOperacionLoad();
		addHandlerForOperacionPartChange();
		addHandlerForOperacionConsultarComprobante();
		addHandlerForCargarTzItemComprobanteEvent();
		addHandlerForOperacionCambiarFechaVencimiento();
		addHandlerForCloseEvent();
		addHandlerForInterconsultaStockEvent();
		addHandlerForConsultaStockDepositosEvent();
		addHandlerForHistoricoClienteEvent();
		addHandlerForSumaTicketsEvent();
		addHandlerForObservacionTickets();
		addHandlerForResolveCommand();
		addHandlerForEntidadComprobanteChange();
		addHandlerForClienteReciboEvent();
		addHandlerForRescateOperacionTemporal();
		addHandlerForPrintPreviewEvent();
		addHandlerForSelectTipoEmisionEvent();
		addHandlerForOperacionValorGridRowAdd();
		addHandlerForTotalesFormaPagoDeleted();
		addHandlerForTotalesMontoPrincipalChange();
		addHandlerForTipoPrecioVentaConfiguradoChange();

		// Built after the handlers are registered. It needs coreManager, proveedorManager and
		// nodoManager set before init runs.
		this.compromisoPedidoPendienteHandler = new CompromisoPedidoPendienteHandler(
				this.coreManager.getValorManager(), this.coreManager.getItemValorManager(), this.proveedorManager,
				this.nodoManager, this.coreManager.getOperacionManager().getTalonarioManager());
	}

	private void addHandlerForCargarTzItemComprobanteEvent() {
		Publisher.addHandler(new EventHandler<CargarTzItemComprobanteEvent>(CargarTzItemComprobanteEvent.class) {
			@Override
			public void runEvent(final CargarTzItemComprobanteEvent e) {

				final ItemValor iv = (ItemValor) e.getSource();
				final int numeroOcurrencia = iv.getNumeroOcurrencia();

				final Valor valor = iv.getValor();
				final List<? extends OperacionValor> ovs = OperacionController.this.coreManager
						.getOperacionValorManager().find(valor);
				Operacion ope = null;
				// Only the first OperacionValor marked as comprobante is used; with none, the
				// event does nothing.
				for (final OperacionValor opValor : ovs) {
					if (opValor.getComprobante()) {
						ope = opValor.getOperacion();
						break;
					}
				}
				if (ope != null) {
					OperacionController.this.coreManager.getOperacionManager().initializeAll(ope);
					ItemValor item = null;
					// The entity creation node of every value is initialized, even after the item
					// is found. The item is matched by occurrence number, so the instance that is
					// edited and saved belongs to the loaded operation.
					for (final OperacionValor ov : ope.getOperacionesValor()) {
						OperacionController.this.coreManager.getGenericEntidadManager()
								.initializeAll(ov.getValor().getEntidad().getNodoCreacion(), true, true);
						if (item == null) {
							for (final ItemValor iv2b : ov.getValor().getItemsValor()) {
								if (iv2b.getNumeroOcurrencia() == numeroOcurrencia) {
									item = iv2b;
									break;
								}
							}
						}
					}
					// No item with that occurrence number: nothing is pushed or saved.
					if (item == null) {
						return;
					}
					// Copy the trace events before the events fire, because the comparison
					// afterwards reads item.getEventosTrazabilidad() again; without a copy both
					// sides could be the same set. TreeSet without a comparator needs
					// EventoTrazabilidad to be Comparable, and elements that compare equal
					// collapse into one.
					final Set<EventoTrazabilidad> etAntes = new TreeSet<EventoTrazabilidad>();
					for (final EventoTrazabilidad et : item.getEventosTrazabilidad()) {
						etAntes.add(et);
					}

					boolean hayDatosadicionales = false;
					OperacionController.this.coreManager.getOperacionManager().initialize(item,
							item.getDatosAdicionales());
					for (final PrototipoDatoAdicionalItemValor pdaIV : item.getDatosAdicionales()) {
						final Set<? extends PrototipoDatoAdicionalDetalle> detalleIV = pdaIV.getDetalle();
						OperacionController.this.coreManager.getOperacionManager().initialize(pdaIV, detalleIV);
						hayDatosadicionales = true;
					}

					// The handlers of the two events below see the definitive type mapped from a
					// temporary one. The original type is restored before saving, so the stored
					// operation keeps its temporary type.
					final TipoOperacion topOriginal = ope.getTipoOperacion();
					final TipoOperacion topVenta = obtTipoOperacionFinal(topOriginal);
					ope.setTipoOperacion(topVenta);

					Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(ope, item, null, Arrays.asList(item),
							null, true, item.getEsDesdeLectorBarras()));
					Publisher.pushEvent(new PrototipoItemValorSelection(item, item.getCantidad().intValue(), false,
							false, ope));
					ope.setTipoOperacion(topOriginal);

					final Set<EventoTrazabilidad> etDespues = item.getEventosTrazabilidad();
					// Additional data added by the handlers also counts as a change that requires
					// saving.
					if (!hayDatosadicionales) {
						for (final PrototipoDatoAdicionalItemValor pdaIV : item.getDatosAdicionales()) {
							hayDatosadicionales = true;
							break;
						}
					}
					// Saves only when there is additional data or the trace events changed. A
					// ValidationException is printed and the save is dropped.
					if (hayDatosadicionales || hayCambiosET(etAntes, etDespues)) {
						try {
							OperacionController.this.coreManager.getOperacionManager().saveSinGuardarEventosAInformar(ope);
						} catch (final ValidationException e1) {
							e1.printStackTrace();
						}
					}
				}
			}

			// Maps a temporary type to its definitive one. Both temporary invoice types map to the
			// POS invoice, and both temporary ticket types map to the POS ticket. Any other type
			// is returned unchanged, without a lookup.
			private TipoOperacion obtTipoOperacionFinal(final TipoOperacion topOriginal) {

				Long idTipoOperacion = null;
				if (TipoOperacion.ID_VENTA_CON_FACTURA_POS_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_VENTA_CON_FACTURA_POS;
				} else if (TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_VENTA_CON_FACTURA_POS;
				} else if (TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_VENTA_CON_TICKET_POS;
				} else if (TipoOperacion.ID_VENTA_CON_TICKET_POS_P_TEMP.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_VENTA_CON_TICKET_POS;
				} else if (TipoOperacion.ID_EMITIR_VALE_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_EMITIR_VALE;
				} else if (TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL.equals(topOriginal.getId())) {
					idTipoOperacion = TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL;
				} else {
					return topOriginal;
				}

				final TipoOperacion tipoOperacion = (TipoOperacion) OperacionController.this.coreManager
						.getOperacionManager().getTipoOperacionManager().findById(idTipoOperacion);
				return tipoOperacion;
			}

			private boolean hayCambiosET(final Set<EventoTrazabilidad> etAntes,
					final Set<EventoTrazabilidad> etDespues) {
				// Example: two events before and two after, but one id replaced. The sizes match,
				// the old id finds no partner so existe stays false, and the result is true. Lot
				// and serie compare ignoring case; quantity, GTIN and expiry must be equal.
				if (etAntes.size() != etDespues.size()) {
					return true;
				}
				for (final EventoTrazabilidad antes : etAntes) {
					boolean existe = false;
					for (final EventoTrazabilidad despues : etDespues) {
						if (antes.getId().equals(despues.getId())) {
							existe = true;
							if (!antes.getCantidad().equals(despues.getCantidad())) {
								return true;
							}
							if (!antes.getUnidadTrazable().getLote()
									.equalsIgnoreCase(despues.getUnidadTrazable().getLote())) {
								return true;
							}
							if (!antes.getUnidadTrazable().getGtin().equals(despues.getUnidadTrazable().getGtin())) {
								return true;
							}
							if (!antes.getUnidadTrazable().getSerie()
									.equalsIgnoreCase(despues.getUnidadTrazable().getSerie())) {
								return true;
							}
							if (!antes.getUnidadTrazable().getVencimiento()
									.equals(despues.getUnidadTrazable().getVencimiento())) {
								return true;
							}
						}
					}
					if (!existe) {
						return true;
					}
				}
				return false;
			}
		});
	}

	protected void addHandlerForOperacionSelection() {
		Publisher.addHandler(new EventHandler<OperacionSelection>(OperacionSelection.class) {
			@Override
			public void preEvent(final OperacionSelection e) {
				OperacionController.this.modelFacturador.permiteEditarItems();
			}

			@Override
			public void runEvent(final OperacionSelection e) {
				// The search dialog receives the current operation as its only element, which may
				// be null.
				openTipoOperacionSearchDialog(false, OperacionController.this.modelFacturador.isRescate(), false,
						Arrays.asList(OperacionController.this.modelFacturador.getOperacion()));
			}
		});
	}

	protected void addHandlerForTipoOperacionChanged() {
		Publisher.addHandler(new EventHandler<TipoOperacionChanged>(TipoOperacionChanged.class) {
			@Override
			public void preEvent(final TipoOperacionChanged e) {
				final OperacionModel model = OperacionController.this.modelFacturador;
				final TipoOperacion newTipoOperacion = (TipoOperacion) e.getSource();
				final Operacion operacionOld = model.getOperacion();
				Operacion operacionNew = null;

				if (operacionOld != null) {
					OperacionValor operacionValor = operacionOld.getOperacionValorComprobante();
					final Valor valor = operacionValor.getValor();

					for (final ItemValor iv : valor.getItemsValor()) {
						if (iv.getCantidad().equals(iv.getCantidadControlada())) {
							System.out.println("NO HAY PROBLEMAS!");
						}
					}
				}

				// The emission type is settled on the new type before any operation is created or
				// copied from it.
				OperacionController.this.coreManager.getOperacionManager().getTipoOperacionManager()
						.setTipoEmisionSiCorresponde(newTipoOperacion, newTipoOperacion.getTipoEmision());

				if (!model.isRescate()) {
					try {
						if (operacionOld == null) {
							OperacionController.this.crearOperacion(newTipoOperacion, false);
						} else {
							// With an existing operation the event is cancelled, and the operation
							// is replaced by a copy only if the type id actually changes; picking
							// the same type keeps the current operation.
							e.cancelar();
							if (!operacionOld.getTipoOperacion().getId().equals(newTipoOperacion.getId())) {
								operacionNew = OperacionController.this.coreManager.getOperacionManager()
										.obtenerCopiaOperacion(operacionOld, newTipoOperacion, null, true, true, true,
												true);
								model.setOperacion(operacionNew);
								Publisher.pushEvent(new OperacionLoad(model));
							}
						}
						// Runs in both non-rescue cases, after the operation was created or
						// copied.
						pedirDatosComprobanteManual(model, true);
					} catch (final Exception e1) {
						OperacionController.this.logger.error("Imposible crear operacion", e1);
					}
				} else if (OperacionController.this.brasil
						&& newTipoOperacion.getDescripcion().equals("Confirmar Prevenda")) {
					e.cancelar();
					// Drain the SWT display queue (readAndDispatch returns false once nothing is
					// left) so pending UI events are processed before the ECF state is queried.
					while (PlatformUI.getWorkbench().getDisplay().readAndDispatch()) {
						Thread.yield();
					}
					// A concomitant sale opens only when no earlier Z reduction is pending, the
					// fiscal day is open and the current Z has not been emitted; every other case
					// shows the same error.
					if (OperacionController.this.getEcfController().isRZMovimentoAnteriorPendente()) {
						NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"), "Redu\u00e7\u00e3o Z pendente!",
								NotificationType.ERROR);
					} else if (OperacionController.this.getEcfController().isDiaFiscalAberto()
							&& !OperacionController.this.getEcfController().isRZMovimentoAtualEmitida()) {
						Publisher.pushEvent(new AbrirVendaConcomitanteEvent(true));
					} else {
						NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"), "Redu\u00e7\u00e3o Z pendente!",
								NotificationType.ERROR);
					}
				} else {
					// In rescue mode, whether prices are refreshed is decided from the first
					// rescued operation, and the same flag is passed to inicializarPrecios.
					final boolean actualizarPrecios = debeActualizarPrecios(
							model.getPrimeraOperacionRescatada());

					operacionNew = cambiarTipoOperacionRescate(newTipoOperacion,
							actualizarPrecios);
					e.cancelar();
					// Called before the null check, so it also runs when
					// cambiarTipoOperacionRescate returns null.
					aplicarDatosControlMercaderiaCanasto(operacionNew);

					if (operacionNew != null) {
						OperacionController.this.coreManager.getItemValorManager().inicializarPrecios(
								operacionNew.getComprobante().getItemsValor(),
								actualizarPrecios);

						OperacionController.this.coreManager.getOperacionManager().initializeAll(operacionNew);

						Publisher.pushEvent(new OperacionLoad(OperacionController.this.modelFacturador));
					}
				}

				if ((operacionOld != null) && (operacionNew != null)) {
					try {
						final Long idTipoOperacionOrigen = operacionOld.getTipoOperacion().getId();
						final Long idTipoOperacionDestino = operacionNew.getTipoOperacion().getId();
						if (!idTipoOperacionOrigen.equals(idTipoOperacionDestino)) {
							boolean borroUT = false;
							// When the destination type doesn't trace, the trace events of every
							// comprobante item are cleared and one warning is shown if any were
							// removed. Exceptions here are only printed and don't undo the type
							// change.
							if (operacionNoTraza(idTipoOperacionDestino)) {
								for (final OperacionValor ov : operacionNew.getOperacionesValor()) {
									if (ov.getComprobante()) {
										final Valor v = ov.getValor();
										for (final ItemValor iv : v.getItemsValor()) {
											if (!iv.getEventosTrazabilidad().isEmpty()) {
												iv.getEventosTrazabilidad().clear();
												borroUT = true;
											}
										}
									}
								}
							}

							if (borroUT) {
								final String nombreOperacionNew = operacionNew.getTipoOperacion().getDescripcion();
								NotifierDialog.notify(nombreOperacionNew, "Se eliminaron los eventos de trazabilidad",
										NotificationType.WARN);
							}
						}
					} catch (final Exception e2) {
						e2.printStackTrace();
					}
				}

				// If operacionNew is null, as it is after creating a fresh operation, keeping the
				// same type or taking the Brasil branch, this loop throws and the empty catch
				// leaves hayIVDestino false. Prototype selection and tzEntregaVales therefore run
				// only when a copied or rescued operation has at least one comprobante item.
				boolean hayIVDestino = false;
				try {
					for (final OperacionValor ov : operacionNew.getOperacionesValor()) {
						if (ov.getComprobante()) {
							final Valor v = ov.getValor();
							for (final ItemValor iv : v.getItemsValor()) {
								hayIVDestino = true;
								break;
							}
						}
					}
				} catch (final Exception e2) {
				}

				if (hayIVDestino) {
					// Uses the model's adapter rather than operacionNew directly.
					Publisher.pushEvent(new PrototipoValorSelection(model, model.getOperacionAdapter().getOperacionValorComprobante()));
					OperacionController.this.tzEntregaVales(model);
				}

			}
		});
	}

}
