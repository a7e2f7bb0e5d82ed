/*
 * Runs the item grid of the sales perspective. It keeps the grid's rows in step with the voucher
 * items held by the shared OperacionModel and answers the grid's events on the Publisher bus. init
 * registers the bus handlers and view listeners. Editing a cell reaches the property listener,
 * which checks permissions and limits and then pushes a more specific event. Adding a line always
 * goes through agregarNuevoItem, which first deals with any pending invalid item and keeps the fee
 * item in last place. Picking a product goes through the search and replacement dialogs into
 * setProductToRow, which prices the item, sets its VAT rate and pushes prototype and traceability
 * events. The model, managers and view must be set before init runs, because the handlers and
 * listeners it installs read them.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.modelo.ReferenciaRx;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.ventamostrador.PedirPrecioMostradorDialog;
import com.brinovik.ftpos.commons.event.HelpCloseEvent;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.productoreemplazo.ProductoReemplazoSearchDialog;
import com.brinovik.ftpos.commons.search.productoreemplazo.ProductoReemplazoSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.listaprecios.ListaPreciosSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.listaprecios.ListaPreciosSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixParser;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.AlicuotaIva;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.honorariofcia.manager.IHonorarioOficinaFarmaciaManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.actions.ActionVentaListener;
import com.brinovik.ftpos.plugin.ventas.cliente.event.PrintPreviewEvent;
import com.brinovik.ftpos.plugin.ventas.convenio.ConsultaRecetaElectronicaDrogaGridRow;
import com.brinovik.ftpos.plugin.ventas.convenio.event.ConvenioViewDeactivate;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorCantidadChange;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorConfirmRowSelection;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorDeactivate;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorDelete;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorDescuentoMontoChange;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorDescuentoPorcentajeChange;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorErrorFocus;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorExecuteReport;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorInsert;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorInsertProducts;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorNombreProductoChange;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorOnLastRowInsert;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorPrecioUnitarioBrutoChange;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorUnitarioACargoConvenioMontoChange;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorUnitarioACargoConvenioPorcentaje;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorUnitarioACargoConvenioUnidadesChange;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorValeChange;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.TipoPrecioVentaConfiguradoChange;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoBrowserProductoSeleccionado;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoChange;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoOpen;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoSelectionChange;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftpos.plugin.ventas.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.promocion.manager.IProductoReemplazoManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.LineaConsultaReceta;
import com.brinovik.ftpos.valores.receta.modelo.MatcheoPrescripcionHelper;
import com.brinovik.ftpos.valores.receta.modelo.RecetaHelper;
import com.brinovik.ftweb.contrato.promocion.TipoUsoEnum;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.ftweb.gestion.producto.IPrecioCalculado;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class ItemValorController extends AbstractController {

	/**
	 * The operation being edited. setModel also gives it to OperacionValorGridRow, and init gives
	 * it to ItemValorGridRow. The handlers built in init keep the instance they read at that
	 * moment.
	 */
	private OperacionModel modelFacturador;

	private ILocalSession localSession;

	private ICoreManager coreManager;

	private IProductoManager<Producto, Grupo> productoManager;

	private INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager;

	private IProveedorManager proveedorManager;

	private IDepositoManager depositoManager;

	private IProductoReemplazoManager productoReemplazoManager;

	@Autowired
	private IHonorarioOficinaFarmaciaManager honorarioOficinaFarmaciaManager;

	private ItemValorView itemValorView;

	/**
	 * Time in milliseconds of the last row confirm or product selection change. confirmRow refuses
	 * to add a new row when the previous confirm came less than minTimeBetweenEvents ago.
	 */
	private long lastConfirmTime;

	/**
	 * First entity returned by findEntidadRelaciones(1L), loaded once in initEntidadesConvenios1y2
	 * and passed to the product and replacement search dialogs. It stays null when no relation is
	 * found, and entidadConvenio2 does the same for key 2L.
	 */
	private Entidad entidadConvenio1;

	private Entidad entidadConvenio2;

	/**
	 * These match the order in which alertarRecetaPrescriptaAlEliminar puts its two buttons into a
	 * LinkedHashMap. Any other result from the dialog is handled there as a close without a
	 * choice.
	 */
	private final static int OPCION_REEMPLAZO_F4 = 0;

	private final static int OPCION_ELIMINAR = 1;

	/**
	 * Each constructor call overwrites this, so getInstance returns the last subclass instance
	 * created. It is null until one exists.
	 */
	private static ItemValorController INSTANCE;

	/**
	 * Window in milliseconds used by confirmRow. A confirm that comes within 400 ms of the
	 * previous confirm or of a product-name edit does not add a row.
	 */
	final long minTimeBetweenEvents = 400;

	/**
	 * Set only when a non-empty nombreProducto change is pushed. confirmRow reads it so that a
	 * confirm right after typing a product name does not also append a new line.
	 */
	private long lastPropertyChangeTime;

	protected ItemValorController() {
		super(PerspectiveVentas.class);
		// Stores this instance for getInstance before any subclass field initializers run.
		INSTANCE = this;
	}

	public static ItemValorController getInstance(){
		return INSTANCE;
	}

	/**
	 * Activated in onPerspectiveActivated and released by deactivateContext when the perspective
	 * goes away.
	 */
	public abstract String getContextId();

	public abstract ItemValorView createView();


	/**
	 * Registers every bus handler and view listener this controller needs. Each anonymous handler
	 * closes over the local model read at the top, so a later setModel changes what other methods
	 * see but not what these handlers use.
	 */
	@SuppressWarnings("serial")
	public void init() {

		final OperacionModel model = getModelFacturador();
		// Static setters: every ItemValorGridRow shares this model and session, whichever
		// controller created the row.
		ItemValorGridRow.setModel(model);
		ItemValorGridRow.setLocalSession(getLocalSession());


		Publisher.addHandler(new EventHandler<ItemValorCantidadChange>(ItemValorCantidadChange.class) {
			@Override
			public void preEvent(ItemValorCantidadChange e) {
				// Three checks in order: confirming a large quantity, warning about stock, and
				// authorizing a change to a discounted rescued item. With a threshold of 10 and a
				// new quantity of 12 the operator is asked. Declining restores the old quantity
				// but does not cancel, so runEvent still runs with the restored value.
				BigDecimal cantidad = Parametro.getManagerInstance().getCantidadProducto();

				// pide confirmacion si la cantidad supera la configurada
				if (BigDecimalUtils.biggerThan(e.getSource().getItemValor().getCantidad(), cantidad)) {
					if (!OptionDialog.openQuestion("Atenci\u00f3n", "\u00bfConfirma Cantidad Pedida?", 1)) {
						if (e.getOldValue() != null) {
							e.getSource().setCantidad(e.getOldValue());
							getItemsValorView().refresh();
						}
					}

				}
				// Negative stock counts as zero. With stock -3 and quantity 2 the shortfall is 2,
				// not 5.
				final BigDecimal stock = BigDecimalUtils.negative(e.getSource().getItemValor().getProducto().getStockActual(e.getSource().getItemValor().getValor()))
						? BigDecimal.ZERO
						: e.getSource().getItemValor().getProducto().getStockActual(e.getSource().getItemValor().getValor());
				// Only warns, never cancels. It fires when selling below stock is disabled, the
				// shortfall exceeds the units already in vale, the operation type checks stock,
				// and the product tracks stock. Example: quantity 5 and stock 2 give a shortfall
				// of 3, so 1 in vale warns and 3 in vale does not.
				if (!Parametro.getManagerInstance().ventaStockNegativo()
						&& BigDecimalUtils.biggerThan(
								e.getSource().getItemValor().getCantidad().subtract(stock),
								e.getSource().getItemValor().getCantidadEnVale() == null ? BigDecimal.ZERO : e.getSource().getItemValor().getCantidadEnVale())
						&& validaStockNegativo(model)
						 && e.getSource().getItemValor().getProducto().getRequiereSeguimientoStock()) {
					NotifierDialog.notify("@@OutOfStock","@@NoStockAvailable",NotificationType.WARN);
				}

				// A rescued budget or delivery note item with a positive discount needs
				// MODIFICACANTIDADCONDESCUENTO to change its quantity. Without it the old quantity
				// goes back straight onto the ItemValor and the event is cancelled, so runEvent is
				// skipped.
				if ((model.isRescateDePresupuesto() || model.isRescateDeRemito())
						&& BigDecimalUtils.positive(e.getSource().getItemValor().getDescuento())
						&& !IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Modificar cantidad del \u00edtem con descuento en presupuesto", Acciones.MODIFICACANTIDADCONDESCUENTO.toString())) {
					NotifierDialog.notify("@@Discounts","@@YouCannotModifyTheQuantitySinceTheItemHasAssociatedDiscount",NotificationType.WARN);
					if (e.getOldValue() != null) {
						e.getSource().getItemValor().setCantidad(e.getOldValue());
						getItemsValorView().refresh();
					}
					e.cancelar();
				}
			}

			@Override
			public void runEvent(ItemValorCantidadChange e) {

				// Only valid items publish anything. When the item has a vale voucher counterpart,
				// the prototype and traceability events describe that counterpart and the edited
				// item travels in the second list. Otherwise they describe the edited item itself.
				ItemValor itemValorEditado = e.getSource().getItemValor();

				if (coreManager.getItemValorManager().isValid(itemValorEditado)) {
					ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(itemValorEditado);

					if (ivVta != null) {

						// The quantity with vale comes from the item manager and is truncated to
						// an int. The traceability lot dialog is requested, forced open, only when
						// it is above zero.
						int cantConVale = coreManager.getItemValorManager().calcularCantidadConVale(itemValorEditado).intValue();

						Publisher.pushEvent(new PrototipoItemValorSelection(ivVta, cantConVale, false, false, model.getOperacion()));

						if (cantConVale > 0) {
							TrazabilidadLoteItemValorSelection tzEvVale = new TrazabilidadLoteItemValorSelection(model.getOperacion(), ivVta, // ItemValor del comprobante
									e.getSource().getDatosTrazabilidad(), Arrays.asList(ivVta), // lista de ItemValor del comprobante
									Arrays.asList(itemValorEditado), // lista de ItemValor editados
									CollectionUtils.isEmpty(ivVta.getEventosTrazabilidad()), ivVta.getEsDesdeLectorBarras());
							tzEvVale.setForzarApertura(true);
							Publisher.pushEvent(tzEvVale);
						}

					} else {

						int cantConVale = coreManager.getItemValorManager().calcularCantidadConVale(itemValorEditado).intValue();

						Publisher.pushEvent(new PrototipoItemValorSelection(itemValorEditado, cantConVale, false, false, model.getOperacion(), itemValorEditado.getEsDesdeLectorBarras()));


						if (cantConVale > 0) {
							TrazabilidadLoteItemValorSelection tzEvItem = new TrazabilidadLoteItemValorSelection(model.getOperacion(), itemValorEditado, e.getSource().getDatosTrazabilidad(),
									Arrays.asList(itemValorEditado), null, CollectionUtils.isEmpty(itemValorEditado.getEventosTrazabilidad()), itemValorEditado.getEsDesdeLectorBarras());
							tzEvItem.setForzarApertura(true);
							Publisher.pushEvent(tzEvItem);
						}
					}
					// Runs after the events so the label shows the quantity as it was finally
					// accepted.
					actualizarLabelTotalItems();
				}
			}
		});

		Publisher.addHandler(new EventHandler<ItemValorValeChange>(ItemValorValeChange.class) {

			@Override
			public void preEvent(ItemValorValeChange e) {
				// Same stock warning as for a quantity change, comparing the shortfall with the
				// vale quantity the row already holds.
				final BigDecimal stock = BigDecimalUtils.negative(e.getSource().getItemValor().getProducto().getStockActual(e.getSource().getItemValor().getValor()))
						? BigDecimal.ZERO
						: e.getSource().getItemValor().getProducto().getStockActual(e.getSource().getItemValor().getValor());
				if (!Parametro.getManagerInstance().ventaStockNegativo()
						&& BigDecimalUtils.biggerThan(e.getSource().getItemValor().getCantidad().subtract(stock), e.getSource().getItemValor().getCantidadEnVale())
						&& validaStockNegativo(model)
						&& e.getSource().getItemValor().getProducto().getRequiereSeguimientoStock()) {
					NotifierDialog.notify("@@OutOfStock","@@NoStockAvailable",NotificationType.WARN);
				}
			}

			@Override
			public void runEvent(ItemValorValeChange e) {

				// Mirrors the quantity handler, except the traceability events always pass true as
				// their sixth argument and are not forced open.
				if (coreManager.getItemValorManager().isValid(e.getSource().getItemValor())) {
					ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(e.getSource().getItemValor());

					if (ivVta != null) {
						int cantConVale = coreManager.getItemValorManager().calcularCantidadConVale(e.getSource().getItemValor()).intValue();
						Publisher.pushEvent(new PrototipoItemValorSelection(ivVta, cantConVale, false, false, model.getOperacion()));


						if (cantConVale > 0) {
							Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(model.getOperacion(), ivVta, e.getSource().getDatosTrazabilidad(),
									Arrays.asList(ivVta), Arrays.asList(e.getSource().getItemValor()), true, ivVta.getEsDesdeLectorBarras()));
						}
					} else {
						int cantConVale = coreManager.getItemValorManager().calcularCantidadConVale(e.getSource().getItemValor()).intValue();
						Publisher.pushEvent(new PrototipoItemValorSelection(e.getSource().getItemValor(), cantConVale, false, false, model.getOperacion()));


						if (cantConVale > 0) {
							Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(model.getOperacion(), e.getSource().getItemValor(), e.getSource().getDatosTrazabilidad(),
									Arrays.asList(e.getSource().getItemValor()), null, true, e.getSource().getItemValor().getEsDesdeLectorBarras()));
						}
					}
				}
			}
		});


		Publisher.addHandler(new EventHandler<ProductoSelectionChange>(ProductoSelectionChange.class) {

			@Override
			public void runEvent(ProductoSelectionChange e) {
				// Stamping the confirm time here means a row confirm arriving within 400 ms of a
				// selection change adds no row.
				lastConfirmTime = System.currentTimeMillis();
				seleccionarProducto(e.getSource());
				actualizarLabelTotalItems();
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorConfirmRowSelection>(ItemValorConfirmRowSelection.class) {

			@Override
			public void preEvent(ItemValorConfirmRowSelection e) {

				// Traceability is requested only when the confirmed cell is the quantity. Pending
				// UI events are then pumped before runEvent confirms the row.
				if ("cantidad".equals(getItemsValorView().getSelectedProperty())) {
					logger.debug("Evento ConfirmRowSelection, procesa trazabilidad");
					abrirTz(getItemsValorView().getSelectedRow());
				}

				RCPUtils.doEvents();
			}

			@Override
			public void runEvent(ItemValorConfirmRowSelection e) {
				// confirmRow may refuse to add a row inside the debounce window, and the event
				// goes on anyway.
				confirmRow(e.getSource());
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorSelectionChanged>(ItemValorSelectionChanged.class) {

			@Override
			public void runEvent(ItemValorSelectionChanged e) {
				// A real selection drops the model's invalid item unless it is the newly selected
				// one. A null source only refreshes the grid.
				if (e.getSource() != null) {
					eliminarItemInvalidoSinFoco(e.getSource().getItemValor());
				} else {
					getItemsValorView().refresh();
				}
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorInsert>(ItemValorInsert.class) {


			@Override
			public void runEvent(ItemValorInsert evt) {
				// agregarNuevoItem can return the existing invalid row instead of a new one, and
				// capture mode is then activated on that row.
				ItemValorGridRow row = agregarNuevoItem();
				// Capture mode starts only for the Insert key, only when the active view is not
				// zoomed and only on a row added: none is before the operation is up (the first
				// showing of the perspective, which adds its row then), and a code read would go nowhere.
				if (row != null && evt.isActivatedByInsKey() && !RCPUtils.isZoomed(RCPUtils.getActiveView())) {
					getItemsValorView().activateCaptureMode(row);
				}
			}
		});


		Publisher.addHandler(new EventHandler<ProductoBrowserProductoSeleccionado>(ProductoBrowserProductoSeleccionado.class) {

			@Override
			public void runEvent(ProductoBrowserProductoSeleccionado evt) {
				// Adds a row with the product, quantity 1 and editing on. The row is stored on the
				// event so the postEvent handler registered further down can assign the product
				// through setProductToRow.
				ItemValorGridRow row = agregarNuevoItem(evt.getSource(), BigDecimal.ONE, true);
				evt.setItemValorGridRow(row);
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorOnLastRowInsert>(ItemValorOnLastRowInsert.class) {

			@Override
			public void runEvent(ItemValorOnLastRowInsert evt) {
				// From the last row this confirms it, which may add a row. From any other row it
				// only moves the selection down.
				agregarNuevoItemSiEstoyEnUltimaFila();
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorDelete>(ItemValorDelete.class) {

			@Override
			public void preEvent(ItemValorDelete e) {

				// With no event, view or selected row the delete goes ahead unchecked. Forced
				// deletes skip every check, and a prescription dialog that already decided also
				// returns early. Otherwise a row that is not removable cancels the delete.
				if (e != null && getItemsValorView() != null && getItemsValorView().getSelectedRow() != null) {
					if (e.isForced()) { return; }
					// A false result here means the operator chose to delete anyway, so the
					// removable check below still applies.
					if (alertarRecetaPrescriptaAlEliminar(e)) { return; }
				} else {
					return;
				}

				if (!getItemsValorView().getSelectedRow().isEliminable()) {
					e.cancelar();
				}
			}

			@Override
			public void runEvent(ItemValorDelete evt) {
				// A null item number deletes the selected row, which also handles the fee item and
				// refills an empty grid. A number removes that occurrence from the voucher
				// adapter, then from the view and the model.
				Short nroItem = evt.getSource();
				if (nroItem == null) {
					eliminarItemSeleccionado();
				} else {
					ItemValor itemValor = model.getOperacionAdapter().getOperacionValorComprobante().removeItem(nroItem);
					getItemsValorView().eliminarItemValor(itemValor);
					eliminarItemDelModelo(itemValor);
				}

				actualizarLabelTotalItems();
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorErrorFocus>(ItemValorErrorFocus.class) {

			@Override
			public void runEvent(ItemValorErrorFocus evt) {
				ponerFocoEnError();
			}
		});


		Publisher.addHandler(new EventHandler<TipoOperacionChanged>(TipoOperacionChanged.class) {

			@Override
			public void runEvent(TipoOperacionChanged e) {

				// Outside a rescue a new operation type clears the grid and starts it with one
				// empty row. Rescued operations keep their rows.
				if (!model.isRescate()) {
					getItemsValorView().setGridRows(new ArrayList<ItemValorGridRow>());
					getItemsValorView().refresh();
					agregarNuevoItem();
				}
			}
		});


		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {

			@Override
			public void postEvent(OperacionReset evt) {
				// Runs in postEvent, after the reset's run phase, so the grid is rebuilt with the
				// new operation's state.
				reset();
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorExecuteReport>(ItemValorExecuteReport.class) {

			@Override
			public void runEvent(ItemValorExecuteReport evt) {
				NotifierDialog.notify("@@Reports","@@YouShouldRunAReport",NotificationType.INFO);
			}
		});


		Publisher.addHandler(new EventHandler<OperacionLoad>(OperacionLoad.class) {

			@Override
			public void preEvent(OperacionLoad evt) {
				// Prices are resolved in preEvent so that the rows created in runEvent already
				// show them.
				setPrecioCalculadoToItems(evt.getSource());
			}

			@Override
			public void runEvent(OperacionLoad evt) {
				mostrarOperacion(evt.getSource());
				// After loading, focus moves to the first missing quantity or price, or a new row
				// is added when the item count is invalid.
				ponerFocoEnError();
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorDeactivate>(ItemValorDeactivate.class) {

			@Override
			public void preEvent(ItemValorDeactivate e) {
				// Receipt-entry operations cancel deactivation, so their single row is never
				// dropped as invalid.
				if (model.getOperacion() != null && model.getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo()) {
					e.cancelar();
				}
			}

			@Override
			public void runEvent(ItemValorDeactivate evt) {
				if (evt.getSource() != null) {
					eliminarItemInvalido(evt.getSource().getItemValor());
				}
			}
		});


		// Runs synchronously on the UI thread once the view is created. The first row is added
		// before the property listener is attached.
		getItemsValorView().addCreationListener(view -> Display.getDefault().syncExec(() -> {
			agregarNuevoItem();
			addPropertyChangeListener();
		}));


		getItemsValorView().addActionRequiredListener(new ActionVentaListener() {

			@Override
			public boolean isDeletePossible() {
				ItemValorGridRow selectedRow = getItemsValorView().getSelectedRow();
				// The fee item's row cannot be deleted by the operator. The comparison is by
				// identity with the item the fee manager finds on the voucher.
				if (selectedRow != null && selectedRow.getItemValor() != null
						&& selectedRow.getItemValor() == honorarioOficinaFarmaciaManager.buscarItemValorHonorario(model.getComprobante())) {
					return false;
				}
				return super.isDeletePossible();
			}


			public boolean isInsertPossible() {
				return model.permiteAgregarItems();
			}

			@Override
			public void onInsert() {
				// Unlike the ItemValorInsert handler, capture mode starts on any returned row,
				// whether or not a view is zoomed.
				ItemValorGridRow row = agregarNuevoItem();
				if (row != null) {
					getItemsValorView().activateCaptureMode(row);
				}
			}

			@Override
			public void onActivatePrototype() {
				ItemValorGridRow row = getItemsValorView().getSelectedRow();

				if (row != null && row.getItemValor() != null) {

					// The allowed maximum is quantity minus vale, each truncated. Quantity 5 with
					// 2 in vale gives 3. Traceability and the price event are only pushed when the
					// maximum is positive.
					BigDecimal cantidad = row.getItemValor().getCantidad() != null ? row.getItemValor().getCantidad() : BigDecimal.ZERO;
					BigDecimal cantidadEnVale = row.getItemValor().getCantidadEnVale() != null ? row.getItemValor().getCantidadEnVale() : BigDecimal.ZERO;
					int cantMaxima = cantidad.intValue() - cantidadEnVale.intValue();

					Publisher.pushEvent(new PrototipoItemValorSelection(row.getItemValor(), cantMaxima, true, false, model.getOperacion()));

					if (cantMaxima > 0) {
						Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(model.getOperacion(), // operacion
								row.getItemValor(), // item del comprobante
								row.getDatosTrazabilidad(),
								Arrays.asList(row.getItemValor()), // lista  de ItemValor del comprobante
								null, // lista de ItemValor de la nota de credito.
								false, row.getItemValor().getEsDesdeLectorBarras()));
						Publisher.pushEvent(new ItemValorPrecioUnitarioBrutoChange(row));
					}

				}
			}

			@Override
			public void onActivateValuePrototype() {
				// Opens the voucher-level prototype for the comprobante's operation value with its
				// last flag set to false.
				Publisher.pushEvent(new PrototipoValorSelection(model, model.getOperacionAdapter().getOperacionValorComprobante(), false));
			}
		});



		Publisher.addHandler(new EventHandler<OperacionPreConfirm>(OperacionPreConfirm.class) {
			@Override
			public void preEvent(OperacionPreConfirm e) {
				logger.debug("PRE Preparar confirmación");
				// Only a facturador model is checked. A confirm is refused while a grid cell with
				// a product is still being edited.
				if (isModelFacturador(e.getSource())) {
					validaEdicionGrilla(e);
				}
			}
		});


		Publisher.addHandler(new EventHandler<OperacionConfirm>(OperacionConfirm.class) {
			@Override
			public void preEvent(OperacionConfirm e) {
				logger.debug("PRE Confirmar operacion");
				// Item amounts are recalculated before confirming and, below, before a print
				// preview, so both use current totals. The confirm uses the event's model and the
				// preview uses the model read in init.
				e.getSource().getComprobante().recalcularMontosItems();
			}
		});

		Publisher.addHandler(new EventHandler<PrintPreviewEvent>(PrintPreviewEvent.class) {
			@Override
			public void preEvent(PrintPreviewEvent evt) {
				model.getComprobante().recalcularMontosItems();
			}
		});

		Publisher.addHandler(new EventHandler<TipoPrecioVentaConfiguradoChange>(TipoPrecioVentaConfiguradoChange.class) {
			@Override
			public void preEvent(TipoPrecioVentaConfiguradoChange e) {
				// Recalculation is cancelled for online-validated operations, and for cost pricing
				// when products are already loaded.
				if (!validarRecalculoPreciosParaVender()) {
					e.cancelar();
					return;
				}
			}

			@Override
			public void runEvent(TipoPrecioVentaConfiguradoChange e) {
				recalculoPreciosParaVender(e.getSource());
			}
		});

		Publisher.addHandler(new EventHandler<ProductoOpen>(ProductoOpen.class) {
			@Override
			public void runEvent(ProductoOpen e) {
				ItemValorGridRow row = e.getSource();
				// ignora filas eliminadas
				if (row.isDeleted()) {
					logger.debug("runEvent(ProductoOpen) ignored! row deleted");
					return;
				}

				if (row.getNombreProducto() != null && !row.getNombreProducto().trim().isEmpty()) {
					DatamatrixParser tzParser = new DatamatrixParser();
					// Text in the name cell is tried as a DataMatrix scan. When it yields a GTIN,
					// the parsed data stays on the row and the name becomes the GTIN, with the
					// leading zero of a 14-digit value dropped. So 07791234567890 is searched as
					// 7791234567890.
					DatosTrazabilidad data = tzParser.parseDataMatrix(row.getNombreProducto());
					if (data != null && data.gtin != null) {
						String gtin = data.gtin;
						row.setDatosTrazabilidad(data);
						row.setNombreProducto(gtin.length() == 14 && gtin.startsWith("0") ? gtin.substring(1) : gtin);
					}
				}
				openProductSearchDialog(row, row.getNombreProducto() != null ? row.getNombreProducto().trim() : null);
			}

			@Override
			public void preEvent(ProductoOpen e) {

				// Editing is allowed at once when the model permits it. An online-validated
				// voucher blocks every edit. After that, new items (no id) and persisted items are
				// each checked against their own permission, and a refusal warns and cancels.
				if (model.permiteEditarItems()) { return; }

				if (model.getComprobante().isValidadoOnline()) {
					NotifierDialog.notify(MessagesManager.tra("@@OnlineValidation"),
							MessagesManager.tra("@@ThereAreUnreversedTransactions"),
							NotificationType.WARN);
					e.cancelar();
					return;
				}

				final String advertencia;
				ItemValor actualItemValor = e.getSource().getItemValor();
				boolean esItemNuevo = (actualItemValor.getId() == null);
				if (esItemNuevo) {
					if (model.permiteEditarItemsNuevos()) { return; }
					advertencia = MessagesManager.tra("@@NoSePuedeEditarUnItem");
				} else {
					if (model.permiteEditarItemsPersistidos()) { return; }
					advertencia = MessagesManager.tra("@@NoSePuedeEditarUnItemPersistido");
				}

				NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.commons.gridrows.Comprobante"), advertencia,
						NotificationType.WARN);
				e.cancelar();
			}
		});




		Publisher.addHandler(new EventHandler<ProductoBrowserProductoSeleccionado>(ProductoBrowserProductoSeleccionado.class) {
			@Override
			public void postEvent(ProductoBrowserProductoSeleccionado e) {
				// The row is null when the runEvent handler above could not add one, and then
				// nothing is assigned.
				ItemValorGridRow row = e.getItemValorGridRow();
				if (row != null) {
					setProductToRow(row, e.getSource(), BigDecimal.ONE, BigDecimal.ZERO);
					actualizarLabelTotalItems();
				}
			}
		});


		Publisher.addHandler(new EventHandler<ItemValorInsertProducts>(ItemValorInsertProducts.class) {
			@Override
			public void runEvent(ItemValorInsertProducts e) {
				agregarProductos(e);
			}
		});





		// These run last: the two convenio entities are loaded, then the part-change and
		// help-close handlers are added.
		initEntidadesConvenios1y2();

		addHandlerForOperacionPartChange();

		addHandlerHelpCloseEvent();
	}

  /**
   * Protected so a subclass can replace the behavior. Closing help shows the default view again
   * only while the sales perspective is the current one.
   */
  protected void addHandlerHelpCloseEvent() {

    Publisher.addHandler(new EventHandler<HelpCloseEvent>(HelpCloseEvent.class) {

      @Override
      public void runEvent(HelpCloseEvent e) {
        if(RCPUtils.getCurrentPerspectiveId().equals("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas"))
          PerspectiveVentas.showDefaultView(false);
      }

    });
  }


	/**
	 * Agrega los productos recetados uno por uno junto con sus prescripciones.
	 * Un producto que no se pudo incorporar no impide cargar el resto; al
	 * final se informa al operador cuales quedaron afuera.
	 */
	protected void agregarProductos(final ItemValorInsertProducts e) {
		// Lets pending UI events run before rows are added one by one.
		RCPUtils.doEvents();

		List<ConsultaRecetaElectronicaDrogaGridRow> noIncorporados = new ArrayList<ConsultaRecetaElectronicaDrogaGridRow>();
		int conPrescripcion = 0;

		for (ConsultaRecetaElectronicaDrogaGridRow p : e.getProductos()) {
			ItemValorGridRow row = null;

			// La linea del producto: si falla, el producto no se incorporo.
			try {
				row = agregarFilaDelProductoRecetado(p);
			} catch (Exception ex) {
				logger.error(new StringBuilder("No se pudo incorporar el producto recetado ")
						.append(describir(p)).toString(), ex);
				noIncorporados.add(p);
				continue;
			}

			// A null row means the voucher refused a new line, for example because adding is not
			// allowed, it is a vale, focus is in a dialog, or there is no voucher.
			if (row == null) {
				noIncorporados.add(p);
				continue;
			}

			// La prescripcion va despues: si falla, el producto queda en la
			// venta sin ese dato.
			if (guardarPrescripcionTolerandoFallas(e.getSource(), p, row)) {
				conPrescripcion++;
			}
		}

		// The grid is refreshed once after all products, not after each one.
		itemValorView.refresh();

		// Incorporated is received minus not incorporated. Five received with one refused logs
		// four.
		logger.info(new StringBuilder("Importaci\u00f3n de productos recetados: recibidos=")
				.append(e.getProductos().size()).append(", incorporados=")
				.append(e.getProductos().size() - noIncorporados.size()).append(", con prescripci\u00f3n escrita=")
				.append(conPrescripcion).append(", no incorporados=").append(noIncorporados.size()).toString());

		informarProductosNoIncorporados(noIncorporados);
	}

	/**
	 * Crea el renglon del producto recetado con producto y cantidad asignados.
	 * Null si el comprobante no acepto la linea nueva: el producto se reporta
	 * como no incorporado.
	 */
	private ItemValorGridRow agregarFilaDelProductoRecetado(ConsultaRecetaElectronicaDrogaGridRow prodRow) {
		// Adds the line with the prescribed quantity and without entering edit mode, so the batch
		// is not interrupted by a cell editor.
		ItemValorGridRow row = agregarNuevoItem(prodRow.getProducto(), prodRow.getCantidadPrescripta(), false);
		if (row == null) {
			logger.warn(new StringBuilder("No se pudo agregar el ítem al comprobante para ")
					.append(describir(prodRow)).toString());
			return null;
		}
		RCPUtils.doEvents();

		try {
			// The product is cleared and then set again through setProductToRow, which does the
			// pricing, VAT, stock warning and events that the plain add did not.
			row.setProducto(null, null, null);
			setProductToRow(row, prodRow.getProducto(), prodRow.getCantidadPrescripta(), BigDecimal.ZERO);
			RCPUtils.doEvents();
		} catch (RuntimeException ex) {
			// A line that could not be completed does not stay on the voucher.
			quitarFila(row);
			// Rethrown so agregarProductos counts the product as not incorporated.
			throw ex;
		}
		return row;
	}

	/**
	 * Guarda lo prescripto tolerando fallas: la prescripcion no debe impedir
	 * cargar los productos. Un fallo queda logueado y no se alerta al
	 * operador. Devuelve si se guardo.
	 */
	private boolean guardarPrescripcionTolerandoFallas(OperacionValorAdapterConvenio ovacReceta,
			ConsultaRecetaElectronicaDrogaGridRow prodRow, ItemValorGridRow row) {
		try {
			// A row without an invoice item gives a null here, which the called method logs and
			// answers with false.
			return guardarPrescripcionMedicaEnReceta(ovacReceta, prodRow, row.getItemFactura());
		} catch (Exception ex) {
			logger.error(new StringBuilder("El producto qued\u00f3 en la venta sin los datos de prescripci\u00f3n: ")
					.append(describir(prodRow)).toString(), ex);
			return false;
		}
	}

	private void quitarFila(ItemValorGridRow row) {
		// A null row or a row without an item is ignored. The item leaves the view, and leaves the
		// model only if editing is allowed.
		ItemValor item = (row != null) ? row.getItemValor() : null;
		if (item == null) {
			return;
		}
		getItemsValorView().eliminarItemValor(item);
		eliminarItemDelModelo(item);
	}

	/** Alerta al operador sobre los productos recetados que no se incorporaron. */
	private void informarProductosNoIncorporados(List<ConsultaRecetaElectronicaDrogaGridRow> noIncorporados) {
		// Nothing is shown when every product went in.
		if (noIncorporados.isEmpty()) {
			return;
		}
		logger.error(new StringBuilder("Productos recetados no incorporados al comprobante: ")
				.append(noIncorporados.size()).toString());
		OptionDialog.openWarning(MessagesManager.tra("@@Attention"),
				armarMensajeProductosNoIncorporados(noIncorporados));
	}

	/** Mensaje detallado de productos recetados que no se incorporaron al comprobante. */
	static String armarMensajeProductosNoIncorporados(List<ConsultaRecetaElectronicaDrogaGridRow> noIncorporados) {
		// Null and empty both give an empty string. Otherwise there is a header, one line starting
		// with a dash per product, and a closing reminder to check the recipe.
		if (noIncorporados == null || noIncorporados.isEmpty()) {
			return "";
		}
		StringBuilder mensaje = new StringBuilder(
				"No se pudieron incorporar al comprobante los siguientes productos recetados:");
		for (ConsultaRecetaElectronicaDrogaGridRow prodRow : noIncorporados) {
			mensaje.append("\n- ").append(describir(prodRow));
		}
		mensaje.append("\n\nRevise la receta antes de validarla.");
		return mensaje.toString();
	}

	/** La descripción imprimible del producto (descripcion con fallback a nombre). */
	static String nombreImprimible(Producto producto) {
		if (producto == null) {
			return "";
		}
		// A blank description falls back to the name, and a null name to the empty string.
		return StringUtils.defaultIfBlank(producto.getDescripcion(), StringUtils.defaultString(producto.getNombre()));
	}

	/** Descripción legible de un producto recetado (droga, producto y línea si la hay). */
	static String describir(ConsultaRecetaElectronicaDrogaGridRow prodRow) {
		if (prodRow == null) {
			return "(sin datos)";
		}
		StringBuilder descripcion = new StringBuilder();
		if (prodRow.getRx() != null && StringUtils.isNotBlank(prodRow.getRx().getNroLinea())) {
			descripcion.append("línea ").append(prodRow.getRx().getNroLinea()).append(": ");
		}
		descripcion.append(StringUtils.defaultIfBlank(prodRow.getDroga(), "(sin droga)"));
		if (prodRow.getProducto() != null) {
			descripcion.append(" [").append(nombreImprimible(prodRow.getProducto())).append("]");
		}
		return descripcion.toString();
	}

	/**
	 * Guarda en el {@link ItemReceta} del comprobante la clave de cruce con la
	 * Receta, la prescripcion y la cantidad prescripta. El producto recetado se
	 * asocia por numero de ocurrencia del item del comprobante.
	 *
	 * @return true si se guardo la prescripcion; false si faltan datos o no
	 *         habia item de Receta para ese producto.
	 */
	private boolean guardarPrescripcionMedicaEnReceta(OperacionValorAdapterConvenio ovacReceta,
			ConsultaRecetaElectronicaDrogaGridRow prodRow, ItemFactura itemFactura) {

		if (ovacReceta == null || prodRow == null || itemFactura == null) {
			logger.warn(new StringBuilder(
					"No se guarda lo prescripto: falta el ítem del comprobante. ")
					.append(describir(prodRow)).toString());
			return false;
		}

		// The recipe item is looked up by the invoice item's occurrence number. A null or any
		// non-recipe item fails the instanceof test and returns false.
		ItemConvenio itemConvenio = ovacReceta.getItemConvenioPrimerValor(itemFactura.getNumeroOcurrencia());
		if (!(itemConvenio instanceof ItemReceta)) {
			logger.warn(new StringBuilder(
					"No se guarda lo prescripto: la Receta no tiene ítem para la ocurrencia ")
					.append(itemFactura.getNumeroOcurrencia()).append(". ").append(describir(prodRow)).toString());
			return false;
		}
		ItemReceta itemReceta = (ItemReceta) itemConvenio;

		// A missing or blank line number is stored as null.
		String nroLinea = resolverNroLineaConsulta(prodRow.getRx());
		itemReceta.setNroLineaConsulta(nroLinea);

		// Vincula con la línea de la consulta para resolver la prescripcion.
		LineaConsultaReceta lineaConsulta = RecetaHelper.buscarLineaConsulta(itemReceta.getReceta(), nroLinea);
		// The prescription text is taken from the matched consultation line together with the
		// product's drug.
		String prescripcionLimpia = MatcheoPrescripcionHelper.resolverPrescripcionMedica(lineaConsulta, prodRow.getDroga());
		itemReceta.setPrescripcionMedica(prescripcionLimpia);

		// The stored quantity comes from the grid row. The rx value is only logged beside it for
		// comparison.
		itemReceta.setCantidadPrescripta(prodRow.getCantidadPrescripta());
		logger.debug(new StringBuilder("Prescripción guardada para ")
				.append(describir(prodRow)).append(" - línea vinculada: ").append(itemReceta.getNroLineaConsulta())
				.append(" - cantidad prescripta recibida: ")
				.append(prodRow.getRx() != null ? prodRow.getRx().getCantidadPrescripta() : null).toString());
		return true;
	}

	/**
	 * Devuelve el NroLinea de la referencia Rx, o null si la línea no viene
	 * identificada.
	 */
	static String resolverNroLineaConsulta(ReferenciaRx rx) {
		// A blank line number is turned into null, so a blank value is never stored as a link.
		if (rx == null || StringUtils.isBlank(rx.getNroLinea())) {
			return null;
		}
		return rx.getNroLinea();
	}

	private void addHandlerForOperacionPartChange() {
		// Every part change except a reset re-checks whether the fee item still applies.
		Publisher.addHandler(new EventHandler<OperacionPartChange>(OperacionPartChange.class) {

			@Override
			public void runEvent(OperacionPartChange e) {
				// a reset's sale is made after this runs (OperacionController), and has no fee to remove
				if (!(e instanceof OperacionReset)) {
					eliminarItemHonorarioSiCorresponde();
				}
			}
		});
	}

	/**
	 * When the voucher has a fee item but fees no longer apply, it is removed from the view and
	 * then from the model. This reads the modelFacturador field, not a captured model.
	 */
	protected void eliminarItemHonorarioSiCorresponde() {
		IHonorarioOficinaFarmaciaManager hofManager = this.honorarioOficinaFarmaciaManager;
		Valor comprobante = modelFacturador.getComprobante();
		ItemValor ivHOF = hofManager.buscarItemValorHonorario(comprobante);
		if (ivHOF != null && !hofManager.aplicaHonorarios(comprobante)) {
			this.getItemsValorView().eliminarItemValor(ivHOF);
			eliminarItemDelModelo(ivHOF);
		}
	}

	protected boolean isModelFacturador(OperacionModel model) {
		// A null model counts as not facturador.
		if (model != null && model.isFacturador()) { return true; }
		return false;
	}

	private void validaEdicionGrilla(OperacionPreConfirm e) {
		// Editing is checked only on a selected row that already has a product, so an empty
		// pending row does not block the confirm.
		boolean filaValida = getItemsValorView().getSelectedRow() != null &&	getItemsValorView().getSelectedRow().getProducto() != null;
		if (filaValida && getItemsValorView().getGrid().isEditing()) {
			NotifierDialog.notify(MessagesManager.tra("@@ConfirmarOperacion"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.itemvalor.grid.DebeConfirmarEdicionGrilla"),
					NotificationType.ERROR);
			e.cancelar();
		}
	}

	private boolean isAuthorized(String action) {
		// Identification is always shown. A null answer returns false without a notice, while a
		// refusal also notifies that the user or password is invalid.
		Boolean authorized = IdentifyController.isAuthorized(
				Display.getCurrent().getActiveShell(),
				"@@com.brinovik.ftpos.plugin.ventas.itemvalor.ValidarUsuarioDescuentoGentileza",
				action,
				IdentifyController.SHOW_MODE.ALWAYS);
		if (authorized == null) { return false; }
		if (!authorized) {
			NotifierDialog.notify(MessagesManager.tra("@@seguridad"),
					MessagesManager.tra("@@usuario_o_contrasena_no_valido"),
					NotificationType.ERROR);
			return false;
		}
		return true;
	}


	@SuppressWarnings("serial")
	private void addPropertyChangeListener() {
		getItemsValorView().addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				String propertyName = evt.getPropertyName();
				ItemValorGridRow row = ((ItemValorGridRow) evt.getSource());
				Object oldValue = evt.getOldValue();
				Object newValue = evt.getNewValue();
				// The first branch handles any change where either value is a BigDecimal. Edits
				// that leave the number unchanged stop at once.
				if ((oldValue != null && ((oldValue instanceof BigDecimal)))
						|| ((newValue != null && (newValue instanceof BigDecimal)))) {
					if (BigDecimalUtils.equals((BigDecimal) newValue, (BigDecimal) oldValue)) { return; }
					// Each of the three convenio-share properties needs
					// EDITARUNITARIOACARGOCONVENIOS on every edit. A refusal puts the old value
					// back on the row.
					if (propertyName.equals("unitarioACargoConveniosUnidades")) {
						if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Unitario a/c Convenios",
								Acciones.EDITARUNITARIOACARGOCONVENIOS.toString())) {
							Publisher.pushEvent(new ItemValorUnitarioACargoConvenioUnidadesChange(row));
						} else {
							row.setUnitarioACargoConveniosUnidades((BigDecimal) oldValue);
						}
					} else if (propertyName.equals("unitarioACargoConveniosPorcentaje")) {
						if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Unitario a/c Convenios",
								Acciones.EDITARUNITARIOACARGOCONVENIOS.toString())) {
							Publisher.pushEvent(new ItemValorUnitarioACargoConvenioPorcentaje(row));
						} else {
							row.setUnitarioACargoConveniosPorcentaje((BigDecimal) oldValue);
						}
					} else if (propertyName.equals("unitarioACargoConveniosMonto")) {
						if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Unitario a/c Convenios",
								Acciones.EDITARUNITARIOACARGOCONVENIOS.toString())) {
							Publisher.pushEvent(new ItemValorUnitarioACargoConvenioMontoChange(row));
						} else {
							row.setUnitarioACargoConveniosMonto((BigDecimal) oldValue);
						}
					} else if (propertyName.equals("cantidad")) {

						// A quantity below the units already in vale is refused. With 3 in vale,
						// entering 2 shows an error and restores the old quantity. A negative new
						// value skips this check and is pushed as a change.
						BigDecimal cantidadEnVale = row.getItemValor().getCantidadEnVale() != null ? row.getItemValor().getCantidadEnVale() : BigDecimal.ZERO;

						if (BigDecimalUtils.positiveOrZero((BigDecimal) newValue) && BigDecimalUtils.biggerThan(cantidadEnVale, (BigDecimal) newValue)) {
							NotifierDialog.notify("@@ErrorDatos","@@NoMasUnidadesValeQueFacturadas",NotificationType.ERROR);
							row.getItemValor().setCantidad((BigDecimal) oldValue);
						} else {
							Publisher.pushEvent(new ItemValorCantidadChange(row, (BigDecimal) oldValue));
						}
					} else if (propertyName.equals("vale")) {

						// Vale needs VALEDEPRODUCTO from an identified user, who is recorded in
						// the audit. It is accepted only from zero up to the row quantity, so with
						// quantity 4 values 0 to 4 pass and 5 is refused.
						String accion = Acciones.VALEDEPRODUCTO.toString();
						SegUsuario usuarioAutorizante =IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
								"Vale Producto", accion, false);

						if (usuarioAutorizante != null) {
							if (BigDecimalUtils.positiveOrZero((BigDecimal) newValue) && BigDecimalUtils.biggerOrEquals(row.getCantidad(), (BigDecimal) newValue)) {
								row.auditar(accion, usuarioAutorizante, "vale", (BigDecimal) oldValue, (BigDecimal) newValue);
								row.getItemValor().setCantidadEnVale((BigDecimal) newValue);
								Publisher.pushEvent(new ItemValorValeChange(row));
							} else {
								row.getItemValor().setCantidadEnVale((BigDecimal) oldValue);
								NotifierDialog.notify("@@ErrorDatos","@@NoMasUnidadesValeQueFacturadas",NotificationType.ERROR);
							}
						} else {
							row.getItemValor().setCantidadEnVale((BigDecimal) oldValue);
						}

					} else if (propertyName.equals("precioUnitarioBruto")) {
						// A refusal restores the old unit price on the item.
						boolean autorizado = autorizoEdicionPrecioUnitario((BigDecimal) newValue, (BigDecimal) oldValue, row);

						if (autorizado) {
							Publisher.pushEvent(new ItemValorPrecioUnitarioBrutoChange(row));
						} else {
							row.getItemValor().setPrecioUnitario((BigDecimal) oldValue);
						}
					} else if (propertyName.equals("unitarioGentilezaPorc")) {


						// The helper applies or reverts the percentage on the invoice item itself.
						// The event follows whenever the row has an invoice-sale item.
						boolean autorizo1 = autorizoPorcGentiliza((BigDecimal) newValue, (BigDecimal) oldValue, row);

						if (autorizo1) {
							Publisher.pushEvent(new ItemValorDescuentoPorcentajeChange(row));
						}

					} else if (propertyName.equals("unitarioGentilezaMonto")) {

						boolean autorizo2 = autorizoMontoGentiliza((BigDecimal) newValue, (BigDecimal) oldValue, row);

						if (autorizo2) {
							Publisher.pushEvent(new ItemValorDescuentoMontoChange(row));
						}

					}
				} else {
					// Only a non-empty product name is passed on. Its time is stamped so a confirm
					// right after it adds no row.
					if (propertyName.equals("nombreProducto") && row.getNombreProducto() != null && !row.getNombreProducto().isEmpty()) {
						lastPropertyChangeTime = System.currentTimeMillis();
						Publisher.pushEvent(new ItemValorNombreProductoChange(row));
					}
				}
			}
		});
	}

	private boolean autorizoEdicionPrecioUnitario(BigDecimal newValue, BigDecimal oldValue, ItemValorGridRow row) {
		boolean autorizado = false;
		// Rows without a product, counter-sale products and the product named "MONTO CUENTA
		// CORRIENTE" edit freely. Any other needs EDITARUNITARIOBRUTO and the change is audited
		// under that user.
		if (row.getProducto() == null || row.getProducto().isPoliticaVentaMostrador()
				|| (row.getProducto().getNombre() != null && "MONTO CUENTA CORRIENTE".equals(row.getProducto().getNombre()))) {
			autorizado = true;
		}
		if (!autorizado) {
			String accion = Acciones.EDITARUNITARIOBRUTO.toString();
			SegUsuario usuarioAutorizante = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Precio Unitario Bruto", accion, false);
			if (usuarioAutorizante != null) {
				autorizado = true;
				row.auditar(accion, usuarioAutorizante, "precioUnitarioBruto", oldValue,	newValue);
			}
		}
		// Once authorized the edit is recorded on the row, the price is set and the price event is
		// pushed from here.
		if (autorizado) {
			row.editarPrecioUnitarioBruto(row.getItemValor(), oldValue, newValue);
			row.getItemValor().setPrecioUnitario(newValue);
			Publisher.pushEvent(new ItemValorPrecioUnitarioBrutoChange(row));
		}
		return autorizado;
	}

	/**
	 * The row's percentage is checked against the session user's item maximum. If it is over, an
	 * authorizer is asked. If the authorizer's limit is also too low, a second identification
	 * checks the secondary session user. Any refusal restores the old value, or zero when there
	 * was none. It returns false only when the row has no invoice-sale item.
	 */
	private boolean autorizoPorcGentiliza(BigDecimal newValue, BigDecimal oldValue, ItemValorGridRow row) {

		ItemFacturaVenta itemFacturaVenta = row.getItemFacturaVenta();

		if (itemFacturaVenta == null) { return false; }

		// Within the session user's limit nothing is written here; the row already holds the new
		// value.
		if (!porcentajePermitido(row.getUnitarioGentilezaPorc(), localSession.getUsuarioSesion())) {

			String accion = Acciones.EDITARUNITARIOGENTILEZA.toString();
			SegUsuario usuarioAutorizante =IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
					"Unitario Gentileza", accion, false);

			if (usuarioAutorizante != null) {
				if (porcentajePermitido(row.getUnitarioGentilezaPorc(), usuarioAutorizante)) {

					row.auditar(accion, usuarioAutorizante, "unitarioGentilezaPorc", row.getUnitarioGentilezaPorc(), newValue);
					// se refleja en el item
					itemFacturaVenta.setUnitarioGentilezaPorc(newValue);

				} else { // si el porcentaje no esta permitido para el autorizante
					if (isAuthorized(Acciones.EDITARUNITARIOGENTILEZA.toString())) {

						if (porcentajePermitido(row.getUnitarioGentilezaPorc(), localSession.getUsuarioSecundario())) {
							row.auditar(accion, usuarioAutorizante, "unitarioGentilezaPorc", row.getUnitarioGentilezaPorc(), newValue);
							// se refleja en el item
							itemFacturaVenta.setUnitarioGentilezaPorc(newValue);
						} else { // si el monto no esta permitido,
							// vuelve atrás con el viejo porcentaje
							if (oldValue != null) {
								itemFacturaVenta.setUnitarioGentilezaPorc(oldValue);
							} else {
								itemFacturaVenta.setUnitarioGentilezaPorc(BigDecimal.ZERO);
							}
						}
					} else { // si no se autoriza sobre el porcentaje,
						// vuelve atrás con el viejo porcentaje
						if (oldValue != null) {
							itemFacturaVenta.setUnitarioGentilezaPorc(oldValue);
						} else {
							itemFacturaVenta.setUnitarioGentilezaPorc(BigDecimal.ZERO);
						}
					}
				}
			} else { // si no es permitido volver atrás con el viejo
				// porcentaje
				if (oldValue != null) {
					itemFacturaVenta.setUnitarioGentilezaPorc(oldValue);
				} else {
					itemFacturaVenta.setUnitarioGentilezaPorc(BigDecimal.ZERO);
				}
			}

		}

		return true;
	}

	/**
	 * Same chain as for the percentage, but the amount is first turned into a percentage of the
	 * gross unit price by montoPermitido.
	 */
	private boolean autorizoMontoGentiliza(BigDecimal newValue, BigDecimal oldValue, ItemValorGridRow row) {

		ItemFacturaVenta itemFacturaVenta = row.getItemFacturaVenta();

		if (itemFacturaVenta == null) { return false; }

		if (!montoPermitido(row.getUnitarioGentilezaMonto(), row.getPrecioUnitarioBruto(), localSession.getUsuarioSesion())) {
			String accion = Acciones.EDITARUNITARIOGENTILEZA.toString();
			SegUsuario usuarioAutorizante =IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
					"Unitario Gentileza", accion, false);
			if (usuarioAutorizante != null) {
				if (montoPermitido(row.getUnitarioGentilezaMonto(), row.getPrecioUnitarioBruto(), usuarioAutorizante)) {
					row.auditar(accion, usuarioAutorizante, "unitarioGentilezaMonto", row.getUnitarioGentilezaMonto(), newValue);
					// se refleja en el item
					itemFacturaVenta.setUnitarioGentilezaMonto(newValue);
				} else { // si el monto no esta permitido para el autorizante
					if (isAuthorized(Acciones.EDITARUNITARIOGENTILEZA.toString())) {
						if (montoPermitido(row.getUnitarioGentilezaMonto(), row.getPrecioUnitarioBruto(), localSession.getUsuarioSecundario())) {
							row.auditar(accion, usuarioAutorizante, "unitarioGentilezaMonto", row.getUnitarioGentilezaMonto(), newValue);
							// se refleja en el item
							itemFacturaVenta.setUnitarioGentilezaMonto(newValue);
						} else { // si el monto no esta permitido,
							// vuelve atrás con el viejo monto
							if (oldValue != null) {
								itemFacturaVenta.setUnitarioGentilezaMonto(oldValue);
							} else {
								itemFacturaVenta.setUnitarioGentilezaMonto(BigDecimal.ZERO);
							}
						}
					} else { // si no se autoriza sobre el monto, vuelve
						// atrás con el viejo monto
						if (oldValue != null) {
							itemFacturaVenta.setUnitarioGentilezaMonto(oldValue);
						} else {
							itemFacturaVenta.setUnitarioGentilezaMonto(BigDecimal.ZERO);
						}
					}
				}
			} else { // si no es permitido volver atrás con el viejo
				// monto
				if (oldValue != null) {
					itemFacturaVenta.setUnitarioGentilezaMonto(oldValue);
				} else {
					itemFacturaVenta.setUnitarioGentilezaMonto(BigDecimal.ZERO);
				}
			}
		}

		return true;
	}

	private boolean montoPermitido(BigDecimal gentilezaMonto, BigDecimal unitarioBruto, SegUsuario segUsuario) {

		// Turns the courtesy amount into a percentage of the gross unit price, truncated to two
		// decimals. For example, 15 over 120 gives 12.50 and 10 over 30 gives 33.33. With a zero
		// unit price only a zero amount is allowed.
		if (BigDecimalUtils.zero(unitarioBruto)) {
			return !BigDecimalUtils.positive(gentilezaMonto);
		}
		// Fails with a null amount on a non-zero price, since the multiply is called on it
		// directly.
		BigDecimal montoporcentaje =gentilezaMonto.multiply(BigDecimalUtils.BD_100).divide(unitarioBruto, 2,BigDecimal.ROUND_DOWN);

		return gentilezaPermitido(montoporcentaje,segUsuario);

	}

	private boolean porcentajePermitido(BigDecimal porc, SegUsuario segUsuario) {

		return gentilezaPermitido(porc, segUsuario);

	}

	private boolean gentilezaPermitido(BigDecimal porc, SegUsuario segUsuario) {

		// With no item maximum on the user, 100 is used, so any percentage up to 100 passes. With
		// a maximum of 10, a request of 12.50 notifies with the limit shown as 10.00 and returns
		// false.
		BigDecimal dtoMaxItem = segUsuario.getMaximoDescuentoItem();

		if (dtoMaxItem == null) {
			dtoMaxItem = BigDecimalUtils.BD_100;
		}

		if (dtoMaxItem != null && BigDecimalUtils.biggerThan(porc, dtoMaxItem)) {
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.ventas.MontoInvalido",
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.MontoSuperaMaximoPermitidoPorcentaje",
							new String[] { dtoMaxItem != null ? dtoMaxItem.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString() : "" }),
					NotificationType.ERROR);
			return false;
		}

		return true;

	}


	/**
	 * Returns whether a row was asked for. Example: a confirm 300 ms after the previous one is
	 * refused, and one 500 ms after both the last confirm and the last name edit adds a row.
	 */
	protected boolean confirmRow(final ItemValorGridRow row) {

		boolean confirmed = false;
		final long currentTimeMillis = System.currentTimeMillis();
		final long timeFromLastConfirm = currentTimeMillis - lastConfirmTime;
		final long timeFromLastPropertyChange = currentTimeMillis - lastPropertyChangeTime;

		// no permitir agregar un nuevo renglon si estamos dentro del delta de tiempo
		// de un cambio de fila o de propiedad.
		if (timeFromLastConfirm > minTimeBetweenEvents && timeFromLastPropertyChange > minTimeBetweenEvents) {
			agregarNuevoItem();
			logger.debug("ItemValorConfirmRowSelection");
			confirmed = true;
		}
		// Stamped even when refused, so a burst of confirms keeps the window open until they stop.
		lastConfirmTime = currentTimeMillis;
		return confirmed;
	}


	private void abrirTz(ItemValorGridRow row) {

		ItemValor rowIV = row.getItemValor();
		// A row without an item has nothing to trace.
		if (rowIV == null) {
			return;
		}

		DatosTrazabilidad tz = row.getDatosTrazabilidad();

		BigDecimal cantidad = row.getCantidad() != null ? row.getCantidad() : BigDecimal.ZERO;
		BigDecimal cantidadEnVale = rowIV.getCantidadEnVale() != null ? rowIV.getCantidadEnVale() : BigDecimal.ZERO;
		// Quantity minus vale, truncated. With 3 and 1 the dialog is opened for 2 units.
		int cantMaxima = cantidad.intValue() - cantidadEnVale.intValue();

		if (cantMaxima > 0) {
			// The sixth argument is true only when nothing was scanned and the item has no
			// traceability events yet.
			TrazabilidadLoteItemValorSelection tzEvConfirm = new TrazabilidadLoteItemValorSelection(ItemValorGridRow.getModel().getOperacion(), // operacion
					rowIV, // item del comprobante
					tz,
					Arrays.asList(rowIV), // lista de ItemValor del comprobante
					null, // lista de ItemValor de la nota de credito.
					tz == null && CollectionUtils.isEmpty(rowIV.getEventosTrazabilidad()),
					rowIV.getEsDesdeLectorBarras());
			tzEvConfirm.setForzarApertura(true);

			Publisher.pushEvent(tzEvConfirm);
			Publisher.pushEvent(new ItemValorPrecioUnitarioBrutoChange(row));
		}
	}


	private void eliminarItemInvalido(ItemValor itemValor) {
		// Nothing happens for a valid item, or when the model refuses removal because editing is
		// not allowed.
		if (!coreManager.getItemValorManager().isValid(itemValor) && eliminarItemDelModelo(itemValor)) {
			getItemsValorView().eliminarItemValor(itemValor);
			getItemsValorView().refresh();
			renumerarItemValorHonorario();
			seleccionarUnItem();
		}
	}

	private void eliminarItemInvalidoSinFoco(ItemValor itemValorSeleccionado) {
		OperacionModel model = getModelFacturador();
		if (!model.isValid()) {
			ItemValor invalidItemValor = model.getInvalidItemValor();
			// The invalid item is kept while it is the one selected, so a row being typed into is
			// not removed under the cursor.
			if (invalidItemValor != null	&& (itemValorSeleccionado == null || !itemValorSeleccionado.equals(invalidItemValor))) {
				logger.debug(new StringBuilder ("eliminarItemInvalidoSinFoco ")
						.append(invalidItemValor)
						.toString());
				eliminarItemDelModelo(invalidItemValor);
				getItemsValorView().eliminarItemValor(invalidItemValor);
				renumerarItemValorHonorario();
				seleccionarUnItem();
				actualizarLabelTotalItems();
			}
		}
	}

	/**
	 * Clears the grid and starts over with one empty row, as when the operation type changes.
	 */
	private void reset() {
		getItemsValorView().setGridRows(new ArrayList<ItemValorGridRow>());
		getItemsValorView().refresh();
		actualizarLabelTotalItems();
		agregarNuevoItem();
	}

	private void ponerFocoEnError() {
		OperacionModel model = getModelFacturador();
		// When the item count fails validation a new row is added. Otherwise the first invalid
		// priced item gets its quantity cell edited, or its price cell if the quantity is fine.
		if (!coreManager.getOperacionManager().validarCantidadItems(model.getOperacion())) {
			agregarNuevoItem();
		} else {
			ItemValor iv = model.getInvalidItemValorConPrecio();
			if (iv != null) {
				if (!coreManager.getItemValorManager().validarCantidad(iv)) {
					getItemsValorView().edit(iv, "cantidad", null);
				} else if (!coreManager.getItemValorManager().validarPrecio(iv)) {
					getItemsValorView().edit(iv, "precioUnitarioBruto", null);
				}
			}
		}
	}

	/**
	 * Builds one row per voucher item in iteration order, fills stock, pushes prototypes, sets the
	 * rows and updates the title. Any exception is logged and swallowed, leaving the grid as it
	 * was.
	 */
	private void mostrarOperacion(OperacionModel model) {
		Operacion operacion = model.getOperacion();
		try {
			Valor comprobante = operacion.getComprobante();
			List<ItemValorGridRow> rows = new ArrayList<ItemValorGridRow>();
			for (ItemValor iv : comprobante.getItemsValor()) {
				ItemValorGridRow r = itemValorView.createRow(iv);
				Long idTipoOperacion = operacion.getTipoOperacion().getId();
				if (TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(idTipoOperacion)
						|| TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(idTipoOperacion)) {
					// For receipt types by voucher, rows are read-only unless the operation marks
					// its items editable.
					r.setSoloLectura(!operacion.isItemsEditables());
				}
				// When cloning a temporary operation, items that already exist with an id in the
				// rescued temporary voucher become read-only unless persisted items may be edited.
				if (model.isClonarOperacionTemporal()) {
					Operacion opTemporal = model.getUnicaOperacionRescatada();
					if(opTemporal != null) {
						ItemValor ivTemporal = opTemporal.getComprobante().findItemValor(iv.getNumeroOcurrencia());
						if(ivTemporal != null && ivTemporal.getId() != null) {
							if(!model.permiteEditarItemsPersistidos()) {
								r.setSoloLectura(true);
							}
						}
					}
				}
				rows.add(r);
				// An item without a product ends the listing after its own row is added, so items
				// after it are not shown.
				if (iv.getProducto() == null) { break; }
			}
			Long idTipoOperacion = operacion.getTipoOperacion().getId();
			// Stock is filled for every type except plain receipt entry and annulment.
			if (!TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE.equals(idTipoOperacion)
					&& !TipoOperacion.ID_ANULAR_RECIBO_CLIENTE.equals(idTipoOperacion)) {
				productoManager.fillStock(this.getProductos(comprobante.getItemsValor()),	coreManager.getNodoManager().getNodoSesion());
			}
			 // Prototypes are pushed before setGridRows.
			 mostrarPrototipos(model);
			getItemsValorView().setGridRows(rows);
			super.getConfigurer().setTitle(new StringBuilder(String.valueOf(super.getAppName()))
					.append(" - ").append(getDescripcionTipoOperacion(operacion))
					.toString());
			actualizarLabelTotalItems();
		} catch (Exception e) {
			logger.error("Imposible mostrar operacion", e);
		}
	}


    /**
     * Publishes prototype and traceability selections for each valid item. In a rescue only new or
     * invalid prototypes are requested, and invalid items are skipped altogether.
     */
    public void mostrarPrototipos( OperacionModel model) {

    	   Operacion operacion = model.getOperacion();
          boolean soloInvalidos = false;

          // Si es rescate, en lugar de purgar todo el prototipo, solo obtengo los nuevos items
          // o los items que fueron modificados (datos inválidos)
          if(model.isRescate()) {
        	  logger.info("Rescate: muestra prototipos nuevos o invalidos");
           soloInvalidos = true;
      }
      List<ItemValor> items = new ArrayList<ItemValor>();
      List<ItemValor> itemsCompOriginal = new ArrayList<ItemValor>();
      for (ItemValor iv : operacion.getComprobante().getItemsValor()) {
          if (!coreManager.getItemValorManager().isValid(iv)) { continue; }

          iv.getProducto().setStockActualyAcumulado(obtenerStockActualyAcumulado(iv.getProducto(),iv.getValor()));


          // When the item has a vale counterpart, the event goes to that counterpart and the
          // original item is paired with it in itemsCompOriginal. Only items whose quantity with
          // vale is above zero are collected for traceability.
          int cantConVale = coreManager.getItemValorManager().calcularCantidadConVale(iv).intValue();
          ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(iv);

          if (ivVta != null) {
            Publisher.pushEvent(new PrototipoItemValorSelection(ivVta, cantConVale, false, soloInvalidos, operacion));

              if (cantConVale > 0) {
                  items.add(ivVta);
                  itemsCompOriginal.add(iv);
              }

          } else {
              Publisher.pushEvent(new PrototipoItemValorSelection(iv, cantConVale, false, soloInvalidos, operacion));

              if (cantConVale > 0) { items.add(iv); }
          }
      }

      // Each collected item gets its own lot-selection event, all sharing the same two lists.
      if (debePedirTrazabilidadLote(model, operacion, items)) {
          for (ItemValor item : items) {
              Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(operacion, // operacion
              		item, // item del comprobante
                      null,
					 items, // lista de ItemValor del comprobante
                      itemsCompOriginal, // lista de ItemValor de la nota de credito.
                      true, false));

          }
      }
  }

  /**
   * True only when there are items, the voucher has no original voucher (so it is not an
   * annulment), it is not in TEMPORAL state, and either it is not a rescue or a rescued budget
   * still lacks traceability.
   */
  protected boolean debePedirTrazabilidadLote(OperacionModel model,
      Operacion operacion, List<ItemValor> items) {

      Valor notaCredito = operacion.getComprobante();
      Valor ventaOriginal = notaCredito.getComprobante();
      boolean anulandoVenta = (ventaOriginal != null);
      boolean hayItems = !items.isEmpty();
      boolean vieneDeTemporal = model.getOperacion().getComprobante().isEstadoTEMPORAL();
      boolean esRescate = model.isRescate();

      if (hayItems && !anulandoVenta && !vieneDeTemporal && (!esRescate || esPresupuestoSinTraza(model))) { return true; }
      return false;
  }

  private boolean esPresupuestoSinTraza(OperacionModel model) {

	// True as soon as any item of any rescued budget has no traceability events.
	for (Operacion operacionRescata : model.getOperacionesRescatadas()) {
		if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(operacionRescata.getTipoOperacion().getId())) {
			for (OperacionValor operacionValor : operacionRescata.getOperacionesValor()) {
				Valor valorRescatado = operacionValor.getValor();
				for (ItemValor itemValor : valorRescatado.getItemsValor()) {
					if (itemValor.getEventosTrazabilidad().isEmpty()) { return true; }
				}
			}
		}
	}
	return false;
  }

	protected List<Producto> getProductos(Collection<? extends ItemValor> itemsValor) {
		return productoManager.getProductos(itemsValor);
	}

	private void seleccionarProducto(ItemValorGridRow row) {

		// Nothing to do when there is neither a given row nor a selected one.
		if (row == null && getItemsValorView().getSelectedRow() == null) { return; }

		if (RCPUtils.isFocusOnDialog()) {
			logger.warn("Item no seleccionado, el foto está en otra ventana!");
			return;
		}

		if (row == null) {
			row = getItemsValorView().getSelectedRow();
		}

		// Without a product the name cell is opened for typing. With one, the fee item is created
		// if fees apply and it is missing, then added read-only, and focus moves to the quantity
		// cell.
		if (row.getProducto() == null) {
			getItemsValorView().edit(row.getItemValor(),
					"nombreProducto",
					null);
		} else {
			IHonorarioOficinaFarmaciaManager hofManager = this.honorarioOficinaFarmaciaManager;
			Valor comprobante = modelFacturador.getComprobante();
			ItemValor ivHOF = hofManager.buscarItemValorHonorario(comprobante);
			if (hofManager.aplicaHonorarios(comprobante) && (ivHOF == null)) {
				ivHOF = hofManager.crearItemHonorario(comprobante);
				comprobante.asignarSiguienteNumeroOcurrencia(ivHOF);
				ItemValorGridRow ivgrHOF = getItemsValorView().agregarNuevoItemValor(ivHOF, false);
				ivgrHOF.setSoloLectura(true);
			}
			getItemsValorView().setFocus();
			getItemsValorView().select(row, "cantidad");
			getItemsValorView().refresh();
		}
	}

	/**
	 * Cuando se va a eliminar un item que tiene receta prescripta, ofrece reemplazar
	 * el producto en vez de eliminarlo. Devuelve true si se cancelo el delete
	 * original (se eligio "Reemplazo de producto" o se cerro el dialogo) para que
	 * el caller retorne sin seguir con el borrado.
	 */
	private boolean alertarRecetaPrescriptaAlEliminar(ItemValorDelete e) {
		ItemValorGridRow selectedRow = getItemsValorView().getSelectedRow();
		if (!tieneRecetaPrescripta(selectedRow.getItemValor())) { return false; }

		// A LinkedHashMap keeps the button order, which the option constants depend on.
		Map<String, int[]> botones = new LinkedHashMap<String, int[]>();
		botones.put("Reemplazo de producto", new int[2]);
		botones.put("Eliminar de todas formas", new int[2]);

		int opcion = new OptionDialog("Eliminar medicamento", null,
				"Al eliminar esta l\u00ednea se perder\u00e1 el registro del medicamento prescripto.\n\n"
						+ "Si desea seleccionar una alternativa, utilice Reemplazo de producto (F4) "
						+ "para conservar la informaci\u00f3n de la receta junto con el medicamento dispensado.",
				4, botones, OPCION_REEMPLAZO_F4).open();

		if (opcion == OPCION_REEMPLAZO_F4) {
			e.cancelar();
			// The product search opens on the same row, so the replacement keeps the line and its
			// recipe data.
			Publisher.pushEvent(new ProductoOpen(selectedRow));
			return true;
		}
		if (opcion != OPCION_ELIMINAR) {
			// Cerró con X o Escape: no elimina ni reemplaza.
			e.cancelar();
			return true;
		}
		return false;
	}

	/** Indica si el item tiene algun item de receta con prescripcion medica. */
	private boolean tieneRecetaPrescripta(ItemValor itemValor) {
		if (itemValor == null) { return false; }
		// Only a recipe item with a non-blank prescription counts. Other modifiers are ignored.
		for (ItemConvenio ic : itemValor.getItemsModificadores()) {
			if (ic instanceof ItemReceta) {
				ItemReceta ir = (ItemReceta) ic;
				if (StringUtils.isNotBlank(ir.getPrescripcionMedica())) { return true; }
			}
		}
		return false;
	}

	private void eliminarItemSeleccionado() {
		logger.debug("eliminarItemSeleccionado()");
		// The view returns the removed item, and the model drops it only if editing is allowed. An
		// emptied voucher then gets a new row, so the grid is never left without one.
		eliminarItemDelModelo(getItemsValorView().eliminarItemValorSeleccionado());
		eliminarItemHonorarioSiCorresponde();
		renumerarItemValorHonorario();
		seleccionarUnItem();

		if (modelFacturador.getOperacion().getComprobante().getItemsValor().isEmpty()) {
			agregarNuevoItem();
		}
	}

	private void renumerarItemValorHonorario() {
		ItemValor ivH = honorarioOficinaFarmaciaManager.buscarItemValorHonorario(modelFacturador.getComprobante());
		if (ivH == null) { return; }
		getItemsValorView().renumerar(ivH);
	}

	private void seleccionarUnItem() {
		logger.info("seleccionarUnItem()");
		// An empty voucher publishes a null selection change, which seleccionarProducto ignores
		// when no row is selected. With one item, or no selection, the first item in the set is
		// selected. Otherwise the current row keeps focus on its name cell.
		Set<? extends ItemValor> itemsValor = modelFacturador.getOperacion().getComprobante().getItemsValor();
		if (itemsValor.isEmpty()) {
			Publisher.pushEvent(new ProductoSelectionChange(null));
		} else {
			ItemValorGridRow selectedRow = getItemsValorView().getSelectedRow();
			if (itemsValor.size() != 1 && selectedRow != null) {
				if (selectedRow != null) {
					getItemsValorView().select(selectedRow, "nombreProducto");
				}
			} else {
				ItemValor itemValor = (ItemValor) itemsValor.iterator().next();
				getItemsValorView().select(itemValor, "nombreProducto");
			}
		}
	}

	public boolean eliminarItemDelModelo(ItemValor itemValor) {
		// Removes only when the model allows editing, then drops rescued origin operations the
		// voucher no longer uses. Returns whether it removed anything.
		if (itemValor != null && getModelFacturador().permiteEditarGeneric()) {
			logger.debug(new StringBuilder("eliminarItemDelModelo(")
					.append(itemValor)
					.append(")")
					.toString());
			getModelFacturador().getComprobante().removeItemValor(itemValor);
			desasociarValoresOrigen();
			return true;
		}
		return false;
	}

	private void agregarNuevoItemSiEstoyEnUltimaFila() {
		ItemValorGridRow selectedRow = getItemsValorView().getSelectedRow();
		ItemValorGridRow lastRow = getItemsValorView().getLastRow();
		// Rows are compared by identity.
		if (selectedRow != null && lastRow != null && (selectedRow == lastRow)) {
			confirmRow(selectedRow);
		} else {
			getItemsValorView().moveSelectionDown();
		}
	}

	protected ItemValorGridRow  agregarNuevoItem() {
		// No product, quantity 1 and editing on.
		return agregarNuevoItem(null, BigDecimal.ONE, true);
	}

	/**
	 * Returns null when adding is not allowed, the voucher is a vale, focus is in a dialog, or
	 * there is no voucher. An existing invalid item is handled before any new item is created.
	 */
	private ItemValorGridRow agregarNuevoItem(Producto producto, BigDecimal cantidad, boolean edit) {
		OperacionModel model = getModelFacturador();
		if (!model.permiteAgregarItems()) {
			logger.warn("@@ItIsNotAllowedToAddANewItem,AtThisTimeTheOperationIsNotEditable");
			// A receipt adds no row: with none selected, its own row's amount takes the keys, as a sale's new row its code
			ItemValorGridRow recibo = getItemsValorView().getLastRow();
			if (recibo != null && getItemsValorView().getSelectedRow() == null && model.getOperacion() != null
					&& model.getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo()) {
				getItemsValorView().select(recibo, "precioUnitarioBruto");
			}
			return null;
		}
		if (model.esVale()) {
			NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.itemvalor.control.insert.AccionNoPermitida"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.itemvalor.control.insert.DebeGenerarNuevoComprobante"),
					NotificationType.ERROR);
			logger.warn("@@ActionNotAllowed-IfYouNeedToEnterNewProductsMustGenerateANewVoucher");
			return null;
		}

		if (RCPUtils.isFocusOnDialog()) {
			logger.warn("@@ItemNotAdded,FocusIsInAnotherWindow");
			return null;
		}

		// If the invalid item has no grid row it is dropped and the call is retried. If it is the
		// selected row, or nothing is selected, and no product is given, that same row is
		// returned. If another row is selected it is removed and the call retried. With nothing
		// selected and a product given, the invalid row is returned and the product is not applied
		// here.
		ItemValor invalidItemValor = model.getInvalidItemValor();
		if (invalidItemValor != null) {
			if (getItemsValorView().obtenerGridRow(invalidItemValor) == null) {
				eliminarItemDelModelo(invalidItemValor);
				return agregarNuevoItem(producto, cantidad, edit);
			}

			ItemValorGridRow selectedRow = getItemsValorView().getSelectedRow();
			// With no row selected (added while a view was zoomed) the invalid one is taken, and selected like a
			// selected one, so a code typed goes there.
			final boolean ningunaSeleccionada = selectedRow == null;
			if (ningunaSeleccionada) {
				selectedRow = getItemsValorView().obtenerGridRow(invalidItemValor);
			}
			// Focus goes to the first cell needing input: the name without a product, the price
			// when its cell shows a colour, otherwise the quantity.
			if (invalidItemValor.equals(selectedRow.getItemValor()) && producto == null) {
				if (selectedRow.getProducto() == null) {
					getItemsValorView().select(selectedRow, "nombreProducto");
				} else if (new ItemValorGridRow.PrecioUnitarioBrutoCellColor().getBackgroundColor(selectedRow) != null) {
					getItemsValorView().select(selectedRow, "precioUnitarioBruto");
				} else {
					getItemsValorView().select(selectedRow, "cantidad");
				}
			} else if (!ningunaSeleccionada) {
				eliminarItemInvalido(invalidItemValor);
				return agregarNuevoItem(producto, cantidad, edit);
			}
			return selectedRow;
		}

		final Valor valor = model.getComprobante();
		if (valor == null) { return null; }

		// With a product the item gets the quantity, zero in vale, and the node selling price when
		// the product has one.
		final ItemValor itemValor =coreManager.getValorManager().addItemValor(valor, producto);

		if (producto != null) {
			itemValor.setProducto(producto);
			itemValor.setCantidad(cantidad);
			itemValor.setCantidadEnVale(BigDecimal.ZERO);
			if (producto.getNodoPorProductoPrecio() != null) {
				itemValor.setPrecioUnitarioYOriginal(producto.getNodoPorProductoPrecio().getPrecioVenta());
			}
		}
		return analizarHonorarioOF(valor, itemValor, edit);
	}

	/**
	 * Keeps the fee item after the new line. If items 1 and 2 and fee 3 exist, the fee's row is
	 * removed, the new item takes 3, the fee gets 4 and is re-added read-only. With no fee yet,
	 * the new item is numbered first and then the fee is created. When fees do not apply, any fee
	 * item is removed from the model and the grid.
	 */
	private ItemValorGridRow analizarHonorarioOF(final Valor valor, final ItemValor itemValor, boolean edit) {

		IHonorarioOficinaFarmaciaManager hofManager = this.honorarioOficinaFarmaciaManager;
		ItemValor ivHOF = hofManager.buscarItemValorHonorario(valor);
		ItemValorGridRow nuevoIV;
		if (hofManager.aplicaHonorarios(valor)) {
			if (ivHOF != null) {
				this.getItemsValorView().removeRow(ivHOF);
				itemValor.setNumeroOcurrencia(ivHOF.getNumeroOcurrencia());
			} else {
				valor.asignarSiguienteNumeroOcurrencia(itemValor);
				ivHOF = hofManager.crearItemHonorario(valor);
			}
			valor.asignarSiguienteNumeroOcurrencia(ivHOF);
			nuevoIV = getItemsValorView().agregarNuevoItemValor(itemValor, false);
			ItemValorGridRow ivgrHOF = getItemsValorView().agregarNuevoItemValor(ivHOF, false);
			ivgrHOF.setSoloLectura(true);
			// Only the new item is put into editing, and only if capture mode is not running.
			if (edit) {
				getItemsValorView().selectAndEditIfNotCapturing(nuevoIV);
			}
		} else {
			if (ivHOF != null) {
				eliminarItemDelModelo(ivHOF);
				getItemsValorView().removeRow(ivHOF);
			}
			valor.asignarSiguienteNumeroOcurrencia(itemValor);
			nuevoIV = getItemsValorView().agregarNuevoItemValor(itemValor, edit);
		}
		return nuevoIV;
	}

  private boolean validarRecalculoPreciosParaVender(){


      Operacion operacion = modelFacturador.getOperacion();

      // The operation's price type is recalculated first, even when this returns false.
      coreManager.getOperacionManager().recalcularTipoPrecioVentaParaOperacion(operacion);
      NodoPorEntidad.TipoPrecio tipoPrecioVentaConfigurado = operacion.getTipoPrecioVentaConfigurado();

      // Online-validated operations refuse quietly.
      if (operacion != null && operacion.isValidadaOnline()) { return false; }

      boolean mostrarAlertaPrecioCosto = false;

      //busco si tiene ya productos
      for(ItemValorGridRow row : getItemsValorView().getRows()){
          if(row.getProducto()!=null){
              mostrarAlertaPrecioCosto = true;
              break;
          }
      }

      //recalculo solo si tiene productos asociados y es tipo de precio costo
      if (mostrarAlertaPrecioCosto && NodoPorEntidad.TipoPrecio.isCosto(tipoPrecioVentaConfigurado)) {
          OptionDialog.openWarning("Tipo Precio para Venta Modificado",
              "Vender por PRECIO COSTO: los precios de venta NO se modificar\u00e1n.");
          return false;
      }
      return true;
  }

	/**
	 * An entity with a priced node sets the operation's price type and pushes a new change event
	 * for it. Edited items are never overwritten, and PPP always overwrites.
	 */
	private void recalculoPreciosParaVender(Entidad entidad) {

		OperacionModel model = getModelFacturador();
		Operacion operacion = model.getOperacion();
		NodoPorEntidad.TipoPrecio tipoPrecioVentaConfigurado = operacion.getTipoPrecioVentaConfigurado();
		boolean tienePrecioPPP = false;

		// verifico si la entidad tiene el tipo de precio configurado para la operación
		if (entidad != null) {
			// Only the first node with a price type counts.
			for (NodoPorEntidad nodoPorEntidad : entidad.getNodosPorEntidad()) {
				if (nodoPorEntidad != null && nodoPorEntidad.getTipoPrecio() != null) {

          NodoPorEntidad.TipoPrecio tipoPrecioCliente = NodoPorEntidad.TipoPrecio.get(nodoPorEntidad.getTipoPrecio());
					tipoPrecioVentaConfigurado = tipoPrecioCliente; // setea el tipo de precio configurado
					operacion.setTipoPrecioVentaConfigurado(tipoPrecioCliente);
					tienePrecioPPP = true;
					Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange(entidad));
					break;
				}
			}
		}
		// verifico si la operación tiene el tipo de precio configurado
		if (!tienePrecioPPP && coreManager.getOperacionManager().tienePrecioPPP(operacion)) {
			tienePrecioPPP = true;
			Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange(entidad));
		}

		// flag para mostrar alerta en caso de recalcular precios
		boolean existenItemsSinPrecioSugerido = false;
		boolean mostrarAlerta = false;

		// Three states: null means not asked yet, false is preset when no price changed, and
		// preguntaSiPisaPrecios asks at most once and then reuses the answer.
		Boolean pisarPrecios = null;
		boolean cambioAlgunPrecio =cambioAlgunPrecio();

		if (!cambioAlgunPrecio) {
			pisarPrecios = false; // no hay cambios de precio: no se pregunta al usuario
		}

		for (ItemValorGridRow row : getItemsValorView().getRows()) {
			Producto producto = row.getProducto();
			ItemValor itemValor = row.getItemValor();
			if (producto != null
					&& itemValor != null
					&& !Boolean.TRUE.equals(itemValor.getEditado())) { // verifica que si el item fue editado no lo
																																// pisa

				pisarPrecios = ( NodoPorEntidad.TipoPrecio.isPPP(tipoPrecioVentaConfigurado))
						? true
						: preguntaSiPisaPrecios(pisarPrecios, entidad);

				// With cost pricing only the configured type is stamped, and prices are kept. A
				// row is skipped when the operator declined and some price changed.
				if (NodoPorEntidad.TipoPrecio.isCosto(tipoPrecioVentaConfigurado)) {
					if (pisarPrecios || !cambioAlgunPrecio) {
						itemValor.getPrecioCalculado()
								.setTipoPrecioConfigurado(tipoPrecioVentaConfigurado);
					} else {
						continue;
					}
				} else if (NodoPorEntidad.TipoPrecio.isPPP(tipoPrecioVentaConfigurado)) {
					// For PPP the reposition data is loaded when missing, and the item's price and
					// original price are replaced with the PPP.
					if (producto.getNodoPorProdRepos() == null
							|| producto.getNodoPorProdRepos().getPpp() == null) {
						getProductoManager().fillPoliticaReposicionYProvForzado(producto, localSession.getNodoSesion());
					}
					IPrecioCalculado precioCalculado = productoManager
							.obtenerPrecioCalculadoSegunConfiguracion(model.getOperacion(),	producto);
					
					
					if(itemValor.getPrecioCalculado() == null){
						itemValor.setPrecioCalculado(precioCalculado);
					}
					
					//si se ingreso manualmente el precio y NO hubo cambios en el PPP se conserva el precio del item
					if(pisarPrecios || !cambioAlgunPrecio){
						itemValor.getPrecioCalculado().setTipoPrecioConfigurado(tipoPrecioVentaConfigurado);
					}					

					if (producto.getNodoPorProdRepos() != null
							&& producto.getNodoPorProdRepos().getPpp() != null) {
						precioCalculado.setPrecioParaVender(producto.getNodoPorProdRepos().getPpp());
					}
					itemValor.setPrecioCalculado(precioCalculado);
					itemValor.setPrecioUnitarioYOriginal(precioCalculado.getPrecioParaVender());
				} else {
					// For other types, with no node price, a positive previous price is kept as
					// the price to sell when overwriting.
					IPrecioCalculado precioCalculado = productoManager.obtenerPrecioCalculadoSegunConfiguracion(model.getOperacion(),producto);

          if(precioCalculado.getNodoPorProductoPrecio() == null){
            BigDecimal precioAnterior = itemValor!=null ? (itemValor.getPrecio()!=null ? itemValor.getPrecio() : null) : null;
            if(BigDecimalUtils.positive(precioAnterior)){
              if(pisarPrecios){
              precioCalculado.setPrecioParaVender(itemValor.getPrecio());
            }
          }


          }
					// A suggested-price health-insurer with no type actually used keeps the
					// previous price and flags the blue-price warning.
					if(precioCalculado.getObraSocialConTipoPrecioSugeridoEnNxOS() != null && precioCalculado.getTipoPrecioUtilizado() == null){
						if(pisarPrecios){
							mostrarAlerta = true;
							existenItemsSinPrecioSugerido = true;
							precioCalculado.setPrecioParaVender(itemValor.getPrecio());
							itemValor.setPrecioCalculado(precioCalculado);
							itemValor.setPrecioUnitarioYOriginal(precioCalculado.getPrecioParaVender());
						}
					}
					// Any other price difference is replaced only when overwriting is allowed.
					if (itemValor.getPrecio() != null
							&& !itemValor.getPrecio().equals(precioCalculado.getPrecioParaVender())) {
						if(pisarPrecios){
							mostrarAlerta = true;
							itemValor.setPrecioCalculado(precioCalculado);
							itemValor.setPrecioUnitarioYOriginal(precioCalculado.getPrecioParaVender());
						}
					}
				}
			}
		}
		getItemsValorView().refresh();
		// The message depends on whether a suggested-price health-insurer is involved and whether
		// any item lacked a suggested price.
		if (mostrarAlerta) {
			if (operacion.getObraSocialConTipoPrecioSugeridoEnNxOS() != null) {
			if (existenItemsSinPrecioSugerido) {
				OptionDialog.openWarning("Venta con Convenio (Obra Social con Tipo Precio 'Sugerido')",
					"Al menos un item NO tiene Precio Sugerido. \nSe conservó el valor anterior (ver precios color Azul).\nSi desea ingrese un precio manualmente.");
			} else {
				OptionDialog.openInformation("Venta con Convenio (Obra Social con Tipo Precio 'Sugerido')",
					"Se actualizaron los precios de venta según PRECIO_SUGERIDO.");
			}
		} else if (NodoPorEntidad.TipoPrecio.isSugerido(tipoPrecioVentaConfigurado)) {
				OptionDialog.openInformation(
					"Tipo Precio para Venta Modificado", "Vender por PRECIO SUGERIDO: se actualizaron los precios de venta según el nuevo tipo de precio.");
			}
		}
	}


        /**
         * True at the first row that is not edited, not under cost pricing, has a node price, has
         * no suggested-price insurer or one with a type used, and whose price differs from the
         * calculated one. Example: 100 on the item against 110 calculated gives true. A PPP row
         * whose types match returns false at once, before later rows are seen.
         */
        private boolean cambioAlgunPrecio() {
          OperacionModel model = getModelFacturador();
          for (ItemValorGridRow row : getItemsValorView().getRows()) {
            Producto producto = row.getProducto();
            ItemValor itemValor = row.getItemValor();
            if ( producto != null && itemValor != null) {
              IPrecioCalculado precioCalculado = productoManager.obtenerPrecioCalculadoSegunConfiguracion(model.getOperacion(),producto);

              ObraSocial osConTipoPrecioSugeridoEnNxOS = precioCalculado.getObraSocialConTipoPrecioSugeridoEnNxOS();

              if(NodoPorEntidad.TipoPrecio.isPPP(model.getOperacion().getTipoPrecioVentaConfigurado()) && (sonPreciosPPP(precioCalculado) && igualTipoPrecio(precioCalculado))){
                return false;
              }

                if(BooleanUtils.isNotTrue(itemValor.getEditado())
                        && !NodoPorEntidad.TipoPrecio.isCosto(model.getOperacion().getTipoPrecioVentaConfigurado())
                        && precioCalculado.getNodoPorProductoPrecio() != null &&
                        ( ( osConTipoPrecioSugeridoEnNxOS != null  && precioCalculado.getTipoPrecioUtilizado()!= null ) || osConTipoPrecioSugeridoEnNxOS == null  )

                        && itemValor.getPrecio()!=null && !BigDecimalUtils.equals(itemValor.getPrecio(),precioCalculado.getPrecioParaVender())){
                  return true;
                }else{
                  continue;
                }
              }

        }


		return false;
	}

	private boolean preguntaSiPisaPrecios(Boolean pisaPrecios, Entidad entidad){
		OperacionModel model = getModelFacturador();
		// A previous answer is reused. Outside a rescue overwriting is true without asking. In a
		// rescue the operator is asked, with the entity name in the title when there is one.
		if (pisaPrecios != null) { return pisaPrecios; }
		if (!model.isRescate()) { return true; }

		String infoEntidad = entidad != null ? new StringBuilder(": ").append(entidad.getNombre()).toString() : "";
		return OptionDialog.openQuestion(new StringBuilder("Precios - Cambios en entidades").append(infoEntidad).toString(),
				"Tiene una configuración para utilizar otro precio. ¿Desea reemplazar los precios con los configurados?");
	}

	@SuppressWarnings("deprecation")
	private String getDescripcionTipoOperacion(Operacion operacion) {
		if (operacion != null && operacion.getTipoOperacion() != null) { return operacion.getTipoOperacion().getDescripcion(); }
		return "";
	}

    /**
     * False for credit notes, budgets, transfer annulments and order types, and for rescued
     * delivery notes. In those cases stock warnings are not shown.
     */
    public boolean validaStockNegativo(OperacionModel model){
       Boolean validaTipoOp = true;
       Long id = model.getOperacion().getTipoOperacion().getId();

        if( TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(id) ||
            TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(id)  ||
            TipoOperacion.ID_ANULAR_TRANSFERENCIA_SUCURSAL.equals(id) ||
            TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE.equals(id) ||
            TipoOperacion.ID_ANULAR_ENCARGO_CLIENTE.equals(id) ||
            TipoOperacion.ID_ANULAR_ENCARGO_INTERNO.equals(id)   ||
            TipoOperacion.ID_EMITIR_ENCARGO_INTERNO.equals(id)   ||
            TipoOperacion.ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA.equals(id)
            ){

          validaTipoOp = false;
        }

        if(model.isRescateDeRemito() || !validaTipoOp){
          return false;
        }

       return true;
    }

	private void initEntidadesConvenios1y2() {
		// Takes the entity of the first relation returned for each key. A field stays null when
		// none is found.
		List<EntidadRelacionBase> listER = coreManager.getNodoManager().findEntidadRelaciones(1L);
		if (listER != null && !listER.isEmpty()) {
			entidadConvenio1 = (Entidad) listER.get(0).getEntidadRelacion();
		}
		listER = coreManager.getNodoManager().findEntidadRelaciones(2L);
		if (listER != null && !listER.isEmpty()) {
			entidadConvenio2 = (Entidad) listER.get(0).getEntidadRelacion();
		}
	}

	/**
	 * Abre el dialogo de busqueda de un producto y luego ofrece sus reemplazos
	 * y sugerencias.
	 *
	 * @param row
	 *            fila.
	 * @param nombreProducto
	 *            nombre para restringir el producto a buscar.
	 */
	private void openProductSearchDialog(ItemValorGridRow row, String nombreProducto) {
    OperacionModel model = getModelFacturador();
		Entidad plan = null, entConvenio = null, entFormaPago = null;
		// The loop stops at the first convenio that is not a promotion, so at most one of the
		// three is set and the precedence below picks that one.
		for (OperacionValorAdapterConvenio ovaC : model.getOperacionAdapter().getConvenios()) {
			if (ovaC.getEntidad().isTipoEntidadPlanObraSocial()) {
				plan = ovaC.getEntidad();
				break;
			} else if (ovaC.getConvenioUnico() instanceof Promocion) {
				continue;
			} else if (!(ovaC.getConvenioUnico() instanceof AbstractFormaDePago)) {
				entConvenio = ovaC.getEntidad();
				break;
			} else if (ovaC.getConvenioUnico() instanceof AbstractFormaDePago) {
				entFormaPago = ovaC.getEntidad();
				break;
			}
		}

		Entidad convenio = (plan != null) ? plan : (entConvenio != null) ? entConvenio : entFormaPago;

		// The search text is used only when the row has no product. A row with a product opens the
		// dialog on it instead.
		final ProductoSearchDialog dialog = new ProductoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				row.getProducto() == null ? nombreProducto : null,
				productoManager,
				coreManager.getNodoManager(),
				convenio,
				entidadConvenio1,
				entidadConvenio2);
		if (row.getProducto() != null) {
			dialog.setProductoInicial(row.getProducto());
		}
		BigDecimal cantidad = null;
		List<ProductoCantidad> listaPcReemplazos = Collections.emptyList();
		Producto pOri = null;
		ProductoSearchGridRow productoSearchGridRow = dialog.show();
		if (productoSearchGridRow != null) {
			pOri = productoSearchGridRow.getProducto();
		}
		if (pOri != null) {
			// Replacements are offered for the chosen product. The list is never empty, because
			// the product itself comes back with quantity 1 when nothing is picked.
			listaPcReemplazos= ofrecerProductosReemplazo(pOri, model.getOperacionAdapter().getOperacion(), convenio, TipoUsoEnum.REEMPLAZO.getId());
		}

		// The first entry fills the current row and each later one gets a new row. Suggestions
		// offered for an entry are added on their own rows. cantidad and pOri carry over between
		// entries.
		for (ProductoCantidad productoCantidad : listaPcReemplazos) {
			Producto productoReemplazado = productoCantidad.getProducto();
			if (productoReemplazado != null && !pOri.equals(productoReemplazado)) {
				pOri = productoReemplazado;
				cantidad =productoCantidad.getCantidad();
			}

			List<ProductoCantidad> listaPcSugerencias = ofrecerProductosReemplazo(pOri, model.getOperacionAdapter().getOperacion(), convenio, TipoUsoEnum.SUGERENCIA.getId());
			if(CollectionUtils.isNotEmpty(listaPcSugerencias)){
				Producto productoSugerido =listaPcSugerencias.get(0).getProducto();
				if (productoSugerido != null && !pOri.equals(productoSugerido)) {
					pOri = productoSugerido;
					cantidad =listaPcSugerencias.get(0).getCantidad();
				}
			}

			if (pOri == null) {
				setProductToRow(row, pOri, null, null);
				return;
			}

			// A refused new row stops the whole loop.
			if (!listaPcReemplazos.get(0).equals(productoCantidad)){
				row = null;
				row = agregarNuevoItem();
				RCPUtils.doEvents();
				if (row == null) { return; }
			}

			tratarUnProducto(row, pOri, cantidad);
			tratarRestoProductos(row,listaPcSugerencias, pOri);
		}
	}

	private void tratarUnProducto(ItemValorGridRow row, Producto pOri,BigDecimal cantidad) {
		// The stock text is computed for the item's voucher, or with a null voucher when the row
		// has no item.
		pOri.setStockActualyAcumulado(obtenerStockActualyAcumulado(pOri, ((row.getItemValor()!=null) ? row.getItemValor().getValor() : null)));
		BigDecimal cantidadVale = null;
		// Replacing a product on a row that already had one keeps that row's quantity and vale.
		boolean itemYaExistia = row.getItemValor() != null && row.getItemValor().getProducto() != null;
		if (itemYaExistia) {
			cantidad = row.getItemValor().getCantidad();
			cantidadVale = row.getItemValor().getCantidadEnVale();
		}
		setProductToRow(row, pOri, cantidad, cantidadVale);
		verificarPoliticaVentaMostradorYPedirPrecio(row, pOri);
		this.itemValorView.refresh();
	}

	private void tratarRestoProductos(ItemValorGridRow row, List<ProductoCantidad> listaPc,Producto pOri) {
		if (CollectionUtils.isEmpty(listaPc)) { return; }
		BigDecimal cantidad;
		for (ProductoCantidad pc : listaPc) {
			// Each suggestion other than the product just placed gets its own row with its own
			// quantity. The first row that cannot be added stops the rest.
			if (pc.getProducto() != null && !pc.getProducto().equals(pOri)) {
				Producto p2 = pc.getProducto();
				cantidad = pc.getCantidad();

				p2.setStockActualyAcumulado(obtenerStockActualyAcumulado(p2, ((row.getItemValor()!=null) ? row.getItemValor().getValor() : null)));

				Valor comprobante = modelFacturador.getComprobante();
				RCPUtils.doEvents();
				ItemValorGridRow rowAnt = agregarNuevoItem(p2, cantidad, false);
				RCPUtils.doEvents();
				if (rowAnt == null) { break; }
				ItemValor iv = rowAnt.getItemValor();
				iv.setCantidad(cantidad);
				iv.setValor(comprobante);
				rowAnt.setProducto(null, null, null);
				BigDecimal cantidadVale = null;
				boolean itemYaExistia = rowAnt.getItemValor() != null && rowAnt.getItemValor().getProducto() != null;
				if (itemYaExistia) {
					cantidad = rowAnt.getItemValor().getCantidad();
					cantidadVale = rowAnt.getItemValor().getCantidadEnVale();
				}
				setProductToRow(rowAnt, p2, cantidad, cantidadVale);
				RCPUtils.doEvents();
				verificarPoliticaVentaMostradorYPedirPrecio(rowAnt, p2);
				this.itemValorView.refresh();
			}
		}
		refrescarTodosLosItems();
	}

	/**
	 * Refreshes the whole view once for each row.
	 */
	private void refrescarTodosLosItems() {
		for (ItemValorGridRow row : getItemsValorView().getRows()) {
			getItemsValorView().refresh();
		}
	}





	private String obtenerStockActualyAcumulado(Producto producto,Valor valor) {
        // Returns null when stock is unknown. Otherwise it gives the truncated current stock, with
        // " / " and the all-deposit total when several deposits are in use. Stock 7.9 and total 20
        // give "7 / 20". Failures there are printed, and the text built so far is returned.
        if(producto.getStockActual(valor) == null) return null;

		StringBuilder stock = new StringBuilder();
		stock = stock.append(((Integer) producto.getStockActual(valor).intValue()).toString());
		try {
			if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
				Nodo nodoSesion = localSession.getNodoSesion();
				productoManager.fillStock(producto, coreManager.getNodoManager().getNodoSesion(),
						productoManager.getDepositoManager().findCodigosDepositosVisibles(nodoSesion));
				stock = stock.append(" / ");
				stock = stock.append(((Integer) producto.getStockActualTodosLosDepositos().intValue()).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stock.toString();
	}

	private void verificarPoliticaVentaMostradorYPedirPrecio(ItemValorGridRow row, Producto p) {
		// The flag is set before the dialog opens, so the price is asked once per row even if the
		// dialog is cancelled.
		if (p != null && p.isPoliticaVentaMostrador() && !row.isImportePorVentaMostradorSolicitado()) {
			row.setImportePorVentaMostradorSolicitado(true);
			PedirPrecioMostradorDialog precioMostradorDialog = new PedirPrecioMostradorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			precioMostradorDialog.open();
			if (precioMostradorDialog.isOk()) {
				BigDecimal precioMostrador = precioMostradorDialog.getValue();
				row.setPrecioUnitarioBruto(precioMostrador);
				RCPUtils.doEvents();
				this.getItemsValorView().refresh();
				BigDecimal newValue =row.getPrecioUnitarioBruto();
				BigDecimal oldValue =BigDecimal.ONE;
				// The row's edit is recorded with one as the previous value.
				row.editarPrecioUnitarioBruto(row.getItemValor(), oldValue,newValue);
				row.getItemValor().setPrecioUnitario(newValue);
				Publisher.pushEvent(new ItemValorPrecioUnitarioBrutoChange(row));
			}
		}
	}

	private List<ProductoCantidad> ofrecerProductosReemplazo(Producto productoOrigen,
			Operacion operacion, Entidad convenio, Short tipoUso) {
		// The busy indicator covers only the building of the dialog, not its display.
		RCPUtils.imBusy(true);
		ProductoReemplazoSearchDialog reemplazoDialog = new ProductoReemplazoSearchDialog(productoOrigen,
				operacion, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), productoManager,
				productoReemplazoManager, coreManager.getNodoManager(), productoManager.getGrupoDeProductosManager(),
				convenio, entidadConvenio1, entidadConvenio2, tipoUso);
		RCPUtils.imBusy(false);

		List<ProductoCantidad> lista = new ArrayList<ItemValorController.ProductoCantidad>();
		List<ProductoReemplazoSearchGridRow> productoReemplazoSearchGridRow = reemplazoDialog.myShow();
		if(CollectionUtils.isNotEmpty(productoReemplazoSearchGridRow)){
			System.out.println("CON SELECCION");
			Producto producto;
			BigDecimal cantidad;
			for (ProductoReemplazoSearchGridRow row : productoReemplazoSearchGridRow) {
				producto =row.getProducto();
				cantidad= row.getCantidad();
				lista.add(new ProductoCantidad(producto,cantidad));
			}
		}
		// An empty choice falls back to the original product with quantity 1.
		if(CollectionUtils.isEmpty(lista)){
			lista.add(new ProductoCantidad(productoOrigen,BigDecimal.ONE));

		}
		return lista;
	}

	/**
	 * Assigns a product to a row and does everything that depends on it. A null product only
	 * resets the name text. Deleted rows are ignored.
	 */
	private void setProductToRow(ItemValorGridRow row, Producto producto, BigDecimal cantidad,
      BigDecimal cantidadVale) {

    OperacionModel model = getModelFacturador();

    if (row.isDeleted()) {
			logger.debug("setProductToRow(...) ignored! row deleted");
			return;
		}

    // Warns, without blocking, when stock is at or below zero under the same conditions as a
    // quantity change.
    if(producto!=null && !Parametro.getManagerInstance().ventaStockNegativo() &&
        (BigDecimalUtils.notBiggerThan(producto.getStockActual(row.getItemValor().getValor()), BigDecimal.ZERO))
        && (validaStockNegativo(model))
        && producto.getRequiereSeguimientoStock()){
    NotifierDialog.notify("@@OutOfStock","@@NoStockAvailable",NotificationType.WARN);
    }

    if (producto != null) {

			// A missing quantity defaults to 1.
			if (cantidad == null) {
				cantidad = BigDecimal.ONE;
			}

			// When accumulating, another row with the same product id absorbs the quantity, so 2
			// plus 1 becomes 3. This row is removed and the rest of the method works on the
			// existing row, which also takes over the scanned traceability data.
			if (Parametro.getManagerInstance().getAcumulaProductos()) {
				for (ItemValorGridRow gridRow : getItemsValorView().getRows()) {
					ItemValor itemValor = gridRow.getItemValor();
					if (gridRow != row && itemValor.getProducto() != null && itemValor.getProducto().getId().equals(producto.getId())) {
						itemValor.setCantidad(itemValor.getCantidad().add(cantidad));
						itemValor.setEsDesdeLectorBarras(row.getItemValor().getEsDesdeLectorBarras());
						getItemsValorView().removeRow(row);
						gridRow.setDatosTrazabilidad(row.getDatosTrazabilidad());
						row.setImportePorVentaMostradorSolicitado(gridRow.isImportePorVentaMostradorSolicitado());
						row = gridRow;
					}
				}
			}

			row.setProducto(producto, cantidad, cantidadVale);

			Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
			productoManager.fillNodosPorProducto(producto, nodoSesion);

			// Rows whose counter-sale price was already asked keep that price.
			if(!row.isImportePorVentaMostradorSolicitado()){
				setPrecioCalculadoToItem(producto, row.getItemValor(), true);
			}





			ItemFacturaVenta itemFacturaVenta = row.getItemFacturaVenta();

			if (itemFacturaVenta != null) {
				// The VAT rate comes from the product groups' unique group for key 1L in the
				// session node.
				AlicuotaIva alicuotaIva = (AlicuotaIva) productoManager.getGrupoDeProductosManager()
						.getGrupoUnico(1L,
								producto.getGruposProducto(),
								nodoSesion);
				itemFacturaVenta.setAlicuotaIVA(alicuotaIva);
			}

			Publisher.pushEvent(new ProductoChange(row));
			Publisher.pushEvent(new ProductoSelectionChange(row));
			// The scanned data is taken off the row so it is used only once.
			DatosTrazabilidad tz = row.getDatosTrazabilidad();

			row.setDatosTrazabilidad(null);
			// Prototipos Valor <> Prototipo Item
			ItemValor rowIV = row.getItemValor();

			cantidad = rowIV.getCantidad() != null ? rowIV.getCantidad() : BigDecimal.ZERO;
			BigDecimal cantidadEnVale = rowIV.getCantidadEnVale() != null ? rowIV.getCantidadEnVale() : BigDecimal.ZERO;
			// Quantity minus vale, truncated. Quantity 3 with 1 in vale gives 2.
			int cantMaxima = cantidad.intValue() - cantidadEnVale.intValue();

			Publisher.pushEvent(new PrototipoItemValorSelection(rowIV, cantMaxima, false, false, model.getOperacion(), rowIV.getEsDesdeLectorBarras()));
			Publisher.pushEvent(new PrototipoValorSelection(model, model.getOperacionAdapter().getOperacionValorComprobante(), true));

			if (cantMaxima > 0) {
				IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getCoreManager().getValorManager().getPrototipoCoreManager().isProductoTrazable(rowIV,
						model.getOperacion().getTipoOperacion(), rowIV.getValor().getSubTipoValor());
				if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
					try {

						// Only when GTIN, serial and lot are each longer than one character is a
						// traceable unit found or created and attached. Errors are logged and the
						// dialog still follows.
						if (tz != null && tz.gtin != null && tz.gtin.length() > 1 && tz.serie != null && tz.serie.length() > 1 && tz.lote != null && tz.lote.length() > 1) {
							rowIV.setEsDesdeLectorBarras(true);

							UnidadTrazable ut = getProductoManager().findOrCreateUnidadTrazable(row.getItemValor().getProducto(),
									tz.gtin, tz.serie, tz.lote, tz.vencimiento, null);
							rowIV.setEventoTrazabilidad(new EventoTrazabilidad(ut));
						}

					} catch (Exception e) {
						logger.error("No se pudo registrar la unidad trazable le\u00edda", e);
					}

					TrazabilidadLoteItemValorSelection tzEvent = new TrazabilidadLoteItemValorSelection(model.getOperacion(), // operacion
							rowIV, // item del comprobante
							tz,
							Arrays.asList(rowIV), // lista de ItemValor del comprobante
							null, // lista de ItemValor de la nota de credito.
							true, rowIV.getEsDesdeLectorBarras());
					// The traceability dialog is forced open only for scanner input.
					tzEvent.setForzarApertura(rowIV.getEsDesdeLectorBarras());
					Publisher.pushEvent(tzEvent);
					Publisher.pushEvent(new ItemValorPrecioUnitarioBrutoChange(row));
				}
			}



		} else {
			row.setNombreProducto(row.getProducto() != null ? row.getItemValor().getNombreLargoImprimible() : "");
			Publisher.pushEvent(new ProductoSelectionChange(row));
		}
		// The scanner flag is cleared at the end, after the events have read it.
		row.getItemValor().setEsDesdeLectorBarras(false);
	}

  private void setPrecioCalculadoToItem(Producto producto, ItemValor itemValor, boolean pisarPrecio ) {

    setPrecioPromedioPonderado(producto);

    IPrecioCalculado precioCalculado = productoManager.obtenerPrecioCalculadoSegunConfiguracion(modelFacturador.getOperacion(),producto);


    // With no node price a positive previous price is kept, so 50 stays 50.
    if(precioCalculado.getNodoPorProductoPrecio() == null){
      BigDecimal precioAnterior = itemValor!=null ? (itemValor.getPrecio()!=null ? itemValor.getPrecio() : null) : null;
      if(BigDecimalUtils.positive(precioAnterior)){
        precioCalculado.setPrecioParaVender(itemValor.getPrecio());
      }
    }

    // A suggested-price health-insurer with no type used falls back to the node selling price, or
    // zero.
    if(precioCalculado.getObraSocialConTipoPrecioSugeridoEnNxOS() != null
    && precioCalculado.getTipoPrecioUtilizado() == null){
      // sin precio sugerido: usa el precio de venta del nodo o cero
      BigDecimal precioAnterior = ( precioCalculado.getNodoPorProductoPrecio()!= null && precioCalculado.getNodoPorProductoPrecio().getPrecioVenta()!= null ) ? precioCalculado.getNodoPorProductoPrecio().getPrecioVenta() : BigDecimal.ZERO;
      precioCalculado.setPrecioParaVender( precioAnterior );
    }

    // The list dialog's choice replaces the price. Cancelling gives zero.
    if(precioCalculado.isMostrarListasPrecio()){

      precioCalculado.setPrecioParaVender(mostrarListasPrecio(producto));
    }

    itemValor.setPrecioCalculado(precioCalculado);



    // The item's price and original are replaced only when asked to. The calculation itself is
    // always stored.
    if(pisarPrecio){
      itemValor.setPrecioUnitarioYOriginal(precioCalculado.getPrecioParaVender());
    }

			// PPP items whose configured and used types differ get a message naming both.
			if (precioCalculado.getObraSocialConTipoPrecioSugeridoEnNxOS() != null
					&& precioCalculado.getTipoPrecioUtilizado() == null) {
      OptionDialog.openWarning("Venta con Convenio (Obra Social con Tipo Precio 'Sugerido')",
          "NO tiene Precio Sugerido. \nSe conservó el valor anterior (ver precio color Azul).\nSi desea ingrese un precio manualmente.");
    }else if(sonPreciosPPP(precioCalculado)){
      if(!igualTipoPrecio(precioCalculado)){
      StringBuilder mensaje = new StringBuilder();
      mensaje.append("El producto ");
      mensaje.append(producto.getNombre());
      mensaje.append("\n posee un tipo de precio configurado");
      if (precioCalculado.getTipoPrecioConfigurado() != null) {
        mensaje.append(": ");
        mensaje.append(precioCalculado.getTipoPrecioConfigurado().getDescripcion());
        mensaje.append("\n");
      }
      mensaje.append(" que no se encuentra en el sistema.\n");
      if (precioCalculado.getTipoPrecioUtilizado() != null) {
        mensaje.append("\nSe utilizará el ");
        mensaje.append(precioCalculado.getTipoPrecioUtilizado().getDescripcion());
      }
      OptionDialog.openWarning("@@PriceLists",mensaje.toString());
    }
  }
  }

  private boolean igualTipoPrecio(IPrecioCalculado precioCalculado){
      // Both types must be present; callers only reach this after sonPreciosPPP has checked that.
      return precioCalculado.getTipoPrecioConfigurado().getId().equals(precioCalculado.getTipoPrecioUtilizado().getId());
    }

    private boolean sonPreciosPPP(IPrecioCalculado precioCalculado){
      // True only when both types are present and the configured one is PPP.
      if (precioCalculado.getTipoPrecioConfigurado() == null || precioCalculado.getTipoPrecioUtilizado() == null ) {
        return false;
      } else {

        if(!NodoPorEntidad.TipoPrecio.isPPP(precioCalculado.getTipoPrecioConfigurado())){
          return false;
        } else {
          return true;
        }

      }
    }

    private void setPrecioPromedioPonderado(Producto producto){

    // Reposition data is loaded for PPP when missing. Failures only print their message.
    try {
      if(NodoPorEntidad.TipoPrecio.isPPP(modelFacturador.getOperacion().getTipoPrecioVentaConfigurado())){
        if (producto.getNodoPorProdRepos() == null
            || producto.getNodoPorProdRepos().getPpp() == null) {
          getProductoManager().fillPoliticaReposicionYProvForzado(producto, localSession.getNodoSesion());
        }
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }

  }


	private void setPrecioCalculadoToItems(OperacionModel model) {

        //si la operacion ya tiene tipo de precio configurado lo usa, sino lo obtiene de la entidad
        NodoPorEntidad.TipoPrecio tipoPrecioVentaConfigurado = model.getOperacion().getTipoPrecioVentaConfigurado();
        if(tipoPrecioVentaConfigurado==null) {
        tipoPrecioVentaConfigurado = obtenerTipoPrecioVentaConfigurado(model);
        model.getOperacion().setTipoPrecioVentaConfigurado(tipoPrecioVentaConfigurado);
        }

				// Prices are updated only when the operation asks for it, and never for
				// online-validated vouchers or ones brought near zero by total discounts.
				boolean actualizarPrecios = BooleanUtils.isTrue(model.getOperacion().debeActualizarPrecios());
				if (model.getOperacion().isValidadaOnline()) { actualizarPrecios = false; }

				if (tieneMontoCercanoACeroYDescuentoTotal(model.getComprobante())) { actualizarPrecios = false; }

				for (ItemValor iv : model.getComprobante().getItemsValor()) {
					setPrecioCalculadoToItem(iv.getProducto(), iv, actualizarPrecios);
				}
			}

	private boolean tieneMontoCercanoACeroYDescuentoTotal(Valor comprobante) {
		// True when the principal amount is within BD_5CENTS and every item is an invoice-sale
		// item whose discount is within BD_5CENTS of its total. An empty item set with a small
		// principal also gives true.
		if (BigDecimalUtils.biggerThan(comprobante.getMontoPrincipal(), BigDecimalUtils.BD_5CENTS)) { return false; }
		for (ItemValor iv : comprobante.getItemsValor()) {
			if (tieneDescuentoCasiTotal(iv)) { continue; }
			return false;
		}
		return true;
	}

	private boolean tieneDescuentoCasiTotal(ItemValor iv) {
		// Items that are not invoice-sale items never count as discounted.
		if (!(iv instanceof ItemFacturaVenta)) { return false; }
		ItemFacturaVenta ifv = ((ItemFacturaVenta) iv);
		BigDecimal totalItem = BigDecimalUtils.nullValue(iv.getTotalItem());
		BigDecimal descuentoTotal = BigDecimalUtils.nullValue(ifv.getDescuentoTotal());
		return diferenciaMenorAUmbral(totalItem, descuentoTotal);
	}

	/**
	 * Compares the absolute difference, so being over or under by the same margin counts alike.
	 */
	private boolean diferenciaMenorAUmbral(final BigDecimal monto1, final BigDecimal monto2) {
		final BigDecimal diferenciaAbs = BigDecimalUtils.abs(monto1.subtract(monto2));
		final BigDecimal umbral = BigDecimalUtils.BD_5CENTS;
		return BigDecimalUtils.lowerOrEquals(diferenciaAbs, umbral);
	}

  /**
   * Null voucher or entity gives null. The entity's own node, once initialized, wins. Otherwise
   * the first node for the session node with a price type is used.
   */
  private NodoPorEntidad.TipoPrecio obtenerTipoPrecioVentaConfigurado(OperacionModel model) {
    Valor valor = model.getComprobante();
    if (valor == null) {
      return null;
    }

    Entidad entidad = valor.getEntidadHeavy();
    if (entidad == null) {
      return null;
    }

    coreManager.getNodoManager().getNodoPorEntidadManager().initialize(valor, entidad);
    if (entidad.getNodoPorEntidad() != null && entidad.getNodoPorEntidad().getTipoPrecio() != null) {
      return NodoPorEntidad.TipoPrecio.get(entidad.getNodoPorEntidad().getTipoPrecio());
    }
    Collection<? extends NodoPorEntidad> nodosPorEntidad = coreManager.getNodoManager().getNodoPorEntidadManager().findAllNodoPorEntidadByEntidad(entidad, localSession.getNodoSesion());
    for (NodoPorEntidad nodoPorEntidad : nodosPorEntidad) {
      if (nodoPorEntidad.getTipoPrecio() != null) { return NodoPorEntidad.TipoPrecio.get(nodoPorEntidad.getTipoPrecio()); }
    }
    return null;
  }

	public BigDecimal mostrarListasPrecio(final Producto producto) {

		// Se abre la lista de precios configurada en el nodo-producto-precio de la fila, si hubiere alguna.
		Long idListaPrecioPreferida = null;
		NodoPorProductoPrecio nxpPrecio = producto.getNodoPorProductoPrecio();
		if (nxpPrecio != null && nxpPrecio.getListaPrecio() != null) {
			idListaPrecioPreferida = nxpPrecio.getListaPrecio().getId();
		}
		ListaPreciosSearchDialog dialog = new ListaPreciosSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				this.proveedorManager, producto,this.nodoGrupoListaProveedorManager,coreManager.getNodoManager().getNodoSesion(),
				idListaPrecioPreferida);

		dialog.setCloseOnConfirm(true);
		dialog.setConfirmWhenUniqueResult(false);
		IProductoManager.SearchListener searchListener= new IProductoManager.SearchListener() {

			public void similaritySearchEvent() {
				NotifierDialog.notify("@@PriceLists","@@NoListsWereFoundForThisProduct",NotificationType.WARN);
			}

		};
		// The listener is attached only while the dialog is shown.
		this.nodoGrupoListaProveedorManager.addSearchListener(searchListener);
		final ListaPreciosSearchGridRow row = dialog.show();
		this.nodoGrupoListaProveedorManager.removeSearchListener(searchListener);
		// Returns the chosen row's cost price as the price to sell, or zero when nothing is
		// chosen.
		BigDecimal precioVentaSegunTipoPrecioConfigurado = row!=null?row.getPrecioCosto():BigDecimal.ZERO;

		return precioVentaSegunTipoPrecioConfigurado;
	}

	public void onPerspectiveActivated() {
		// The title reads perspective label, operation type and application name, in that order.
		super.getConfigurer().setTitle(new StringBuilder(String.valueOf(getCurrentPerspective().getLabel()))
				.append(" - ").append(getDescripcionTipoOperacion(this.modelFacturador.getOperacion()))
				.append(" - ").append(super.getAppName())
				.toString());
		activateContext(getContextId());
	}

	protected void onPerspectiveDeactivated() {
		deactivateContext();
		// Leaving the perspective also tells the convenio view to deactivate.
		Publisher.pushEvent(new ConvenioViewDeactivate());
	}

	public void setModel(OperacionModel model) {
		// Handlers already built in init keep the model they captured then.
		modelFacturador = model;
		OperacionValorGridRow.setModel(getModelFacturador());
	}

	public OperacionModel getModelFacturador() {
		return modelFacturador;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public ICoreManager getCoreManager() {
		return this.coreManager;
	}

	public void setItemsValorView(ItemValorView view) {
		itemValorView = view;
	}

	protected ItemValorView getItemsValorView() {
		return itemValorView;
	}

	public void setProductoManager(IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
	}

	public IProductoManager<Producto, Grupo> getProductoManager() {
		return this.productoManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public void setProveedorManager(IProveedorManager proveedorManager) {
		this.proveedorManager = proveedorManager;
	}

	public void setDepositoManager(IDepositoManager depositoManager) {
		this.depositoManager = depositoManager;
	}

	public void setProductoReemplazoManager(IProductoReemplazoManager productoReemplazoManager) {
		this.productoReemplazoManager = productoReemplazoManager;
	}

	public void setNodoGrupoListaProveedorManager(INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager) {
		this.nodoGrupoListaProveedorManager = nodoGrupoListaProveedorManager;
	}

	/**
	 * Realiza los cambios necesarios para desasociar los ItemValor de origen
	 * (Rescate y desasociar).
	 */
	public void desasociarItemsValorOrigen() {
		// Origin relations are loaded first, then each item is trimmed against them.
		coreManager.getItemValorManager().fillItemsValorRelacionOrigen(this.modelFacturador.getComprobante().getItemsValor());
		for (ItemValor itemValor : this.modelFacturador.getComprobante().getItemsValor()) {
			desasociarItemsValorOrigen(itemValor);
		}
	}

	/**
	 * Elimina las relaciones con los ItemValor de los comprobante rescatados del
	 * comprobante de entrada `itemValor`.
	 *
	 * @param itemValor
	 *            el itemvalor del comprobante actual.
	 */
	private void desasociarItemsValorOrigen(ItemValor itemValor) {
		BigDecimal cantidadTotal = itemValor.getCantidad();
		List<ItemValorRelacion> ivrRemitosOrigen = itemValor.findItemsValorRelacionOrigen(this.modelFacturador.getComprobantesRescatados());
		if (CollectionUtils.isEmpty(ivrRemitosOrigen)) { return; }
		StringBuffer sbEliminados = new StringBuffer();
		StringBuffer sbModificados = new StringBuffer();
		for (ItemValorRelacion ivr : ivrRemitosOrigen) {
			if (BigDecimalUtils.zero(cantidadTotal)) {
				itemValor.removeItemValorRelacionOrigen(ivr);
        desasociarValoresOrigen();
				ivr.getItemValorOrigen().getValor();
				if (sbEliminados.length() > 0) {
					sbEliminados.append('\n');
				}
				sbEliminados.append(ivr.getItemValorOrigen().getValor());
			} else if (BigDecimalUtils.biggerOrEquals(cantidadTotal, ivr.getCantidad())) {
				cantidadTotal = cantidadTotal.subtract(ivr.getCantidad());
			} else {
				ivr.setCantidad(cantidadTotal);
				cantidadTotal = BigDecimal.ZERO;
				if (sbModificados.length() > 0) {
					sbModificados.append('\n');
				}
				sbModificados.append(ivr.getItemValorOrigen().getValor());
			}
		}
		// One warning lists the trimmed origins and another the removed ones.
		if (sbModificados.length() > 0) {
			NotifierDialog.notify("@@ItemRescinded",
					MessagesManager.tra("@@TheQuantityComingFromWasChanged", new String[]{sbModificados.toString()})
					, NotificationType.WARN);
		}
		if (sbEliminados.length() > 0) {
			NotifierDialog.notify("@@ItemRescinded",
					MessagesManager.tra("@@TheseVouchersWereDisassociatedFromThisItem", new String[]{sbEliminados.toString()})
					,NotificationType.WARN);
		}
	}

  /**
   * Desasocia todos los ItemValor del comprobante, de aquellos de los comprobante rescatados que
   * hayan sido eliminados.
   */
  private void desasociarValoresOrigen() {
		// Only rescues are handled, and only rescued delivery notes and budgets. One that the
		// voucher no longer originates from loses its adapter, is reported, and is dropped from
		// the rescued list.
		OperacionModel model = this.getModelFacturador();
		// no necesita procesarse cuando no es un rescate o un desasociar
		if (!model.isRescate()) { return; }
		List<Operacion> operacionesADesasociar = new ArrayList<Operacion>(model.getOperacionesRescatadas().size());
		// desasociar los rescates
		for (Operacion opR : model.getOperacionesRescatadas()) {
			if(	!TipoOperacion.ID_EMITIR_REMITO.equals(opR.getTipoOperacion().getId()) &&
					!TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(opR.getTipoOperacion().getId())){
				continue;
			}
			Valor valorOrigen = opR.getComprobante();
			coreManager.getItemValorManager().fillItemsValorRelacionOrigen(valorOrigen.getItemsValor());
			if (model.getComprobante() != valorOrigen && !model.getComprobante().esOrigen(valorOrigen)) {

				OperacionValorAdapter ova = model.getOperacionAdapter().find(valorOrigen);

				if(ova!=null){ //por las dudas
					model.getOperacionAdapter().removeOperacionValorAdapter(ova);

					NotifierDialog.notify("@@RescueValue",
							MessagesManager.tra("@@TheseVouchersWereDisassociatedFromTheOperation", new String[]{valorOrigen.toString()})
							,NotificationType.WARN);
		        operacionesADesasociar.add(opR);
				}
			}
		}
		// Removal happens after the loop, since the list is being iterated above.
		if (operacionesADesasociar != null && operacionesADesasociar.size() > 0) {
			model.getOperacionesRescatadas().removeAll(operacionesADesasociar);
		}
	}

	/**
	 * The fee item is left out of both counts. Rows with quantities 2 and 3 plus a fee show "2 /
	 * 5", and quantities are truncated.
	 */
	private void actualizarLabelTotalItems() {
		Integer cantidades = 0;
		Integer renglones = 0;
		for (ItemValorGridRow row : getItemsValorView().getRows()) {
			if (row.getItemValor() != null && !this.honorarioOficinaFarmaciaManager.isItemValorHonorario(row.getItemValor())) {
				cantidades += Integer.valueOf(row.getItemValor().getCantidad().intValue());
				renglones += 1;
			}
		}
		itemValorView.setTotalItems(new StringBuilder(String.valueOf(renglones.toString())).append(" / ").append(cantidades.toString()).toString());
		itemValorView.setTotalItemsToolTipText(new StringBuilder("Renglones: ").append(renglones.toString()).append("\n")
				.append("Unidades: ").append(cantidades.toString()).toString());
	}

	/**
	 * Product and quantity pair returned by the replacement dialog and consumed by
	 * openProductSearchDialog.
	 */
	private class ProductoCantidad{
		private final Producto producto;
		private final BigDecimal cantidad;

		private ProductoCantidad(Producto producto, BigDecimal cantidad) {
			super();
			this.producto = producto;
			this.cantidad = cantidad;
		}
		private Producto getProducto() {
			return producto;
		}
		private BigDecimal getCantidad() {
			return cantidad;
		}
	}
}
