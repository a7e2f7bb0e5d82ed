package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoInsertGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasSearchGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.RecepcionPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoActivoInsertDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemRecibirPedidoEditDialog;
import com.brinovik.ftpos.plugin.compras.views.TratamientoFaltasDialog;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class RecepcionPedidoHelper extends AbstractComprasHelper {

	private Boolean ingresoPorProducto = null;
	private Long idValorCreado = null;
	long time;

	private TipoOperacion tipoOpRecibir = null;
	private boolean noVolverAPreguntarVencimientoTz = false;

	public void cargarItemsARecibir(Pedido valor) {

		// Reset on every load so the expiry question is asked again for each pedido.
		noVolverAPreguntarVencimientoTz = false;

		// QueryStats is reset here and logged at the end, so the logged stats cover only this
		// load.
		QueryStats.reset("Inicio C-RP cargarItemsARecibir " + valor);

		long tiempo = System.currentTimeMillis();

		logger.info("Midiendo tiempos: CargarItemsARecibir IN");
		NodoPorProducto nxp = null;

		time = System.currentTimeMillis();
		logger.info("initializeValor IN");
		this.getValorManager().initialize(valor, valor.getItemsValor());
		logger.info("initializeValor OUT - Tardó: " + (System.currentTimeMillis() - time));

		time = System.currentTimeMillis();
		logger.info("unificarProductos IN");
		unificarProductos(valor);
		logger.info("unificarProductos OUT - Tardó: " + (System.currentTimeMillis() - time));

		boolean yaMarcado = false;
		if (valor.getDiferido() != null) {
			yaMarcado = valor.getDiferido();
		}

		List<Producto> productos = getProductos(valor.getItemsValor());
		this.getProductoManager().cleanStock(productos);
		this.getProductoManager().fillStocksDepositosVisibles(productos, getNodoSesion(), true, false);

		time = System.currentTimeMillis();
		logger.info("fillProductosTodosLosDepositos IN");

		Nodo nodoSession = getCoreManager().getNodoManager().getNodoSesion();
		List<Short> depositosVisibles = this.getProductoManager().getDepositoManager()
				.findCodigosDepositosVisibles(nodoSession);

		ProductoResultado resultado = ProductoResultado.crear().conGrupos().conNxProductoMasCercano()
				.conStock(depositosVisibles).conPrecios().conItemListaPrecio();

		this.getProductoManager().fillProductos(nodoSession, productos, resultado);

		logger.info(
				"fillProductosTodosLosDepositos OUT - Tardó: " + (System.currentTimeMillis() - time));

		time = System.currentTimeMillis();
		logger.info("initializeDatosAdicionales IN");
		this.getValorManager().initializeDatosAdicionales(valor);
		logger.info(
				"initializeDatosAdicionales OUT - Tardó: " + (System.currentTimeMillis() - time));

		Set<ItemPedido> itemsPedido = valor.getItemsPedido();
		List<ItemPedido> paraActualizarRentabilidad = new ArrayList<>();

		time = System.currentTimeMillis();
		logger.info("initializeIP IN");
		long acumuladoInitializeET = 0;
		long acumuladoFill = 0;
		long acumuladoResto = 0;
		for (ItemPedido ip : itemsPedido) {

			IPrototipoCoreManager.TipoTrazabilidad tipoTZ = this.getValorManager().getPrototipoCoreManager()
					.isProductoTrazable(ip, tipoOpRecibir, valor.getSubTipoValor());

			// Traceability events are loaded only for products that have some traceability type.
			if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
				long time2 = System.currentTimeMillis();
				this.getValorManager().initialize(ip, ip.getEventosTrazabilidad());
				acumuladoInitializeET += (System.currentTimeMillis() - time2);
			}

			nxp = ip.getProducto().getNodoPorProductoStock();

			long time2 = System.currentTimeMillis();

			getValorManager().fillItemValorPedido(ip);

			this.getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSession);
			ip.setPrecioEstimadoVenta(ip.getProducto().getPrecioVentaNodo());

			acumuladoFill += (System.currentTimeMillis() - time2);

			time2 = System.currentTimeMillis();

			ItemPedidoRecibidoGridRow row = new ItemPedidoRecibidoGridRow(ip, nxp);
			row.setStockPendiente(row.getProducto().getStockPendiente());

			// When the pedido is already marked as deferred, the received and missing quantities
			// are left as they were loaded. A null deferred flag counts as not marked.
			if (!yaMarcado) {
				// In entry by product, the received quantity starts from what was already recorded
				// and nothing is counted as missing.
				if (BooleanUtils.isTrue(ingresoPorProducto)) {
					row.setRecibidas(BigDecimalUtils.nullValue(ip.getCantidadRecibida()));
					row.setFaltas(BigDecimal.ZERO);
				} else {
					// Otherwise the row is prefilled with all pending units as received, but only
					// when nothing has been received yet, so earlier partial entries are kept.
					if (!BigDecimalUtils
							.positive(BigDecimalUtils.nullValue(ip.getCantidadRecibida()))) {
						row.setRecibidas(row.getUnidadesARecibir());
						row.setFaltas(BigDecimal.ZERO);
					}
				}
			}
			// Prefilling does not count as a user edit, so the row starts unmodified.
			row.setModificado(false);

			this.getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSession);

			BigDecimal iva = BigDecimal.ZERO;
			BigDecimal alicuota = BigDecimal.ZERO;

			if (ip.getProducto() != null && ip.getProducto().getNodoPorTipoAlicuotaIva() != null) {
				alicuota = ip.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();

				if (ip.getPrecioUnitario() != null) {
					// The tax is the unit price times the rate over 100, rounded half-up to 2
					// decimals: 100.00 at 21 gives 21.00, and the cost with tax is 121.00.
					// Dividing by 100 always terminates, so divide() without a rounding mode
					// cannot throw here.
					iva = ip.getPrecioUnitario().multiply(alicuota).divide(BigDecimalUtils.BD_100)
							.setScale(2, RoundingMode.HALF_UP);
				}
			}

			// With no unit price the cost counts as zero, and iva is also zero, so the cost with
			// tax ends up 0.00.
			BigDecimal pu = ip.getPrecioUnitario() != null ? ip.getPrecioUnitario()
					: BigDecimal.ZERO;
			ip.setPrecioCostoConIva(pu.add(iva).setScale(2, RoundingMode.HALF_UP));
			row.setCostoConIva(ip.getPrecioCostoConIva());

			row.setRentabilidad(
					row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));

			// Items with no stored profitability are collected and updated in one call after the
			// loop rather than per item.
			if (ip.getRentabilidad() == null) {
				paraActualizarRentabilidad.add(ip);
			}

			getItemsPedidosGridRows().addRow(row);

			acumuladoResto += (System.currentTimeMillis() - time2);

		}
		logger.info("acumuladoInitializeET - Tardó: " + (acumuladoInitializeET));
		logger.info("acumuladoFill - Tardó: " + (acumuladoFill));
		logger.info("acumuladoResto - Tardó: " + (acumuladoResto));
		logger.info("initializeIP OUT - Tardó: " + (System.currentTimeMillis() - time));

		if (CollectionUtils.isNotEmpty(paraActualizarRentabilidad)) {
			time = System.currentTimeMillis();
			logger.info("Actualizando rentabilidad IN");
			getController().actualizarRentabilidad(paraActualizarRentabilidad);
			time = System.currentTimeMillis() - time;
			logger.info("Actualizando rentabilidad OUT - Tardó: " + time);
		}

		// Rows are added in set order, so they are sorted by name and put back into the grid to
		// show in that order.
		List<ItemPedidoRecibidoGridRow> lstItems = getItemsPedidosGridRows().getGridRows();
		getController().ordenarItemsPorNombre(lstItems);
		getItemsPedidosGridRows().removeAllRows();
		getItemsPedidosGridRows().setGridRows(lstItems);

		try {

			RCPUtils.showView("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview");
		} catch (PartInitException e) {
			logger.error("Error al mostrar vista ItemsValorComprasView", e);
		}

		logger.info("Midiendo tiempos: CargarItemsARecibir OUT - Tardó "
				+ (System.currentTimeMillis() - tiempo));

		QueryStats.log("Fin C-RP cargarItemsARecibir " + valor);

	}

	/**
	 * Agrego un item de compras, pero debe haber un pedido seleccionado para esto.
	 */
	@Override
	public synchronized void addNewItemCompras() {

		// Esto sucede si no se seleccionó un pedido
		if (getPedidoPendienteSeleccionado() == null) {
			// The -1 is passed to the dialog as is.
			OptionDialog.openWarning("Recepción de Item",
					"Para insertar un nuevo ítem debe seleccionar un pedido.", -1);
			return;
		}

		super.addNewItemCompras();
	}

	protected List<RecepcionPedidoGridRow> getRowList(List<? extends Valor> valores,
			Map<Long, Integer> countItems) {
		List<RecepcionPedidoGridRow> lista = new ArrayList<>();
		for (Valor valor : valores) {
			// A valor with no entry in countItems gets a null item count.
			lista.add(getRow(valor, null, countItems.get(valor.getId())));
		}
		return lista;
	}

	public RecepcionPedidoGridRow getRow(Valor valor, String proveedor, Integer countItems) {

		// The modifying user is initialized before its alias is read for the row.
		this.getValorManager().initialize(valor, valor.getObjUsuarioModificacion());

		// The valor must be a Pedido or the cast fails. A missing transmission type shows as
		// "VERBAL", a given proveedor replaces the entity's short name, and missing users show as
		// "Sin usuario".
		RecepcionPedidoGridRow row = new RecepcionPedidoGridRow(valor, valor.getId(),
				(((Pedido) valor).getTipoTransmision() != null)
						? ((Pedido) valor).getTipoTransmision().getDescripcion()
						: "VERBAL",
				valor.getCodificacion(),
				valor.getFechaCreacion(), valor.getFechaModificacion(), valor.getEstado().getNombre(),
				valor.getMontoPrincipal(),
				proveedor != null ? proveedor : valor.getEntidad().getNombreCorto(),
				valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias()
						: "Sin usuario",
				valor.getObjUsuarioModificacion() != null
						? valor.getObjUsuarioModificacion().getAlias()
						: "Sin usuario");

		row.setItems(countItems);

		return row;
	}

	private Pedido pedidoParaEliminar = null;

	public void eliminarPedidoRecibido() {
		eliminarPedidoRecibido(false);
	}

	/**
	 * The selected pedido is kept in a field so the confirmation and state checks can read it.
	 */
	private void eliminarPedidoRecibido(boolean sinConsultar) {
		RecepcionPedidoGridRow selectedRow = (RecepcionPedidoGridRow) getPedidoView().getSelectedRow();
		pedidoParaEliminar = selectedRow != null ? selectedRow.getPedido() : null;
		boolean hayPedidoSeleccionado = pedidoParaEliminar != null;
		// sinConsultar skips the confirmation. The question is asked only when a pedido is
		// selected.
		if (hayPedidoSeleccionado && (sinConsultar || quiereEliminarPedido())) {
			EstadoValor estadoDescartado = (EstadoValor) getCoreManager().getEstadoValorManager()
					.findById(EstadoValor.IGNORADO);
			// Only counter pedidos can be deleted. For any other pedido, the added message depends
			// on whether it is still pending.
			if (!esPedidoPorMostrador()) {
				if (esEstadoPedidoPendiente()) {
					NotifierDialog.notify("@@DeleteOrder",
							"@@AnOrderConfirmedInActiveOrderCannotBeDeleted",
							NotificationType.ERROR);
					return;
				}
				NotifierDialog.notify("@@DeleteOrder",
						"@@APartiallyReceivedOrderCannotBeDeleted",
						NotificationType.ERROR);
				return;
			}
			Set<? extends ItemValor> ivs = pedidoParaEliminar.getItemsValor();
			if (CollectionUtils.isNotEmpty(ivs)) {
				// Any item with an invoice number blocks the deletion.
				for (ItemValor iv : ivs) {
					if (StringUtils.isNotBlank(iv.getNroFactura())) {
						NotifierDialog.notify("@@DeleteOrder",
								"@@AnOrderWithAnAssignedInvoiceCannotBeDeleted",
								NotificationType.ERROR);
						return;
					}
				}
			}
			// Deleting does not remove the pedido. It is saved in the IGNORADO state, then the
			// active grid is cleared and the operation reruns to refresh the lists.
			pedidoParaEliminar.setEstado(estadoDescartado);
			try {
				getController().save(pedidoParaEliminar);
				getItemsValorComprasView().clearActiveGrid();
				runOperation();
			} catch (ValidationException e) {
				logger.error("Error al eliminar Pedido", e);
				e.printStackTrace();
			}
		}
		if (!hayPedidoSeleccionado) {
			NotifierDialog.notify("@@DeleteOrder", "@@YouDidNotSelectAnyOrdersToBeDeleted",
					NotificationType.ERROR);
		}
	}

	private boolean quiereEliminarPedido() {
		return OptionDialog.openQuestion("¡Se eliminará el Pedido!",
				"¿Desea eliminar el Pedido a Recibir? \n Pedido: "
						+ pedidoParaEliminar.getCodificacion(),
				-1);
	}

	private boolean esEstadoPedidoPendiente() {
		if (pedidoParaEliminar.isEstadoPENDIENTE()
				|| pedidoParaEliminar.isEstadoPENDIENTE_SIN_FALTAS()) {
			return true;
		}
		return false;
	}

	/**
	 * This check also notifies the user when the answer is no, so callers only return.
	 */
	private boolean esPedidoPorMostrador() {
		boolean pedidoPorMostrador = pedidoParaEliminar.isTipoTransmisionMostrador();
		if (!pedidoPorMostrador) {
			NotifierDialog.notify("@@DeleteOrder",
					"@@TheOrderWasNotPlacedByCounterThereforeCannotBeDeleted",
					NotificationType.ERROR);
		}
		return pedidoPorMostrador;
	}

	public void tratamientoFaltas() {

		logger.debug("tratamientoFaltas");
		logger.debug("cant: " + getItemsPedidosGridRows().getGridRows().size());

		List<ItemPedido> itemsList = new ArrayList<>();
		// A pending pedido must be selected. Its items are initialized before being copied into
		// the dialog's list.
		this.getCoreManager().getItemValorManager().initialize(this.getPedidoPendienteSeleccionado(),
				getPedidoPendienteSeleccionado().getItemsValor());
		for (ItemPedido ip : getPedidoPendienteSeleccionado().getItemsPedido()) {
			itemsList.add(ip);
		}

		TratamientoFaltasDialog dialog = new TratamientoFaltasDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				null, itemsList, this.getController(), "dRP");
		dialog.myShow();
	}

	/**
	 * RECEPCION POR MOSTRADOR
	 */
	@Override
	public void addNewPedido() {
		// A null id means the supplier dialog was cancelled, and no pedido is created.
		Long proveedor = abrirSeleccionProveedor();
		if (proveedor != null) {
			EntidadThin prov = (EntidadThin) this.getProveedorManager().findById(proveedor);
			logger.debug(
					"RECEPCIÓN POR MOSTRADOR - Creando pedido de proveedor: " + prov.getNombre());

			Pedido valor = (Pedido) this.getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);
			this.getGenericEntidadManager().setEntidadValor(valor, prov);
			valor.setEstado((EstadoValor) getCoreManager().getEstadoValorManager()
					.findById(EstadoValor.PENDIENTE));

			this.getValorManager().setTipoTransmision(valor, 8L);

			CommonDataProvider.getInstance().setCommonData(valor);

			// The talonario manager is cleared before the lookup.
			getTalonarioManager().clear();

			Talonario talonario = getTalonarioManager().getTalonario(valor.getTipoValor(),
					Arrays.asList(
							getCoreManager().getNodoManager().getNodoSesion()));

			this.guardarCambios(false);

			try {

				// With no talonario, or one that is not its own, the pedido is saved with a
				// placeholder code. Only its own talonario is autonumbered.
				if (talonario == null) {
					valor.setCodificacion("FALTA DEFINIR TALONARIO");
				} else {
					if (!talonario.getPropio()) {
						valor.setCodificacion("TALONARIO MAL CONFIGURADO");
					} else {
						this.getTalonarioManager().autonumerarConCentroEmision(talonario, valor);
					}
				}

				this.getController().save(valor);
				logger.debug("RECEPCIÓN POR MOSTRADOR - Pedido Guardado - IdVALOR: " + valor.getId());

				// The talonario is saved only after the pedido, and only when it was used for
				// numbering.
				if (talonario != null && talonario.getPropio()) {
					this.getTalonarioManager().save(talonario);
					logger.debug("RECEPCIÓN POR MOSTRADOR - Talonario Guardado: " + talonario.getId());
				}

				// The new id is stored before the operation reruns.
				idValorCreado = valor.getId();

				runOperation();
			} catch (ValidationException e) {
				logger.error("ERROR: RECEPCIÓN POR MOSTRADOR - NUEVO PEDIDO." + e);
				e.printStackTrace();
			}
		}
	}

	Long abrirSeleccionProveedor() {
		ProveedorSearchDialog dialog = new ProveedorSearchDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				getProveedorManager(), getNodoManager(), "",
				ProveedorSearchDialog.NODO_SEARCH_ENABLED);
		// The dialog opens without running a search first.
		dialog.setSearchOnCreate(false);
		ProveedorSearchGridRow res = (ProveedorSearchGridRow) dialog.show();
		// Null when the dialog closes without a selection.
		return res != null ? res.getId() : null;
	}

	public List<ItemPedidoActivoInsertGridRow> abrirInsercionMasivaPedido() {

		ItemPedidoActivoInsertDialog dialog = new ItemPedidoActivoInsertDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				"", getProductoManager(), getNodoManager(), getGrupoManager(),
				getProveedorManager(), this);
		return dialog.myShow();

	}

	public Long abrirTratamientoFaltas() {
		ItemRecibirPedidoEditDialog dialog = new ItemRecibirPedidoEditDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				getProductoManager(), getNodoManager(), null);
		ItemPedidoComprasSearchGridRow res = (ItemPedidoComprasSearchGridRow) dialog.show();
		// Null when the dialog closes without a selection.
		return res != null ? res.getId() : null;
	}

	public void abrirDetallePedidoEdicion() {
		logger.debug(" items: " + getItemsPedidosGridRows().getGridRows().size());
		// Without the items grid there are no rows to edit, so the dialog is not opened.
		if (this.getItemsValorComprasView().getItemPedidoComprasGrid() == null) {
			return;
		}

		ItemRecibirPedidoEditDialog dialog = new ItemRecibirPedidoEditDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell(), getProductoManager(),
				getNodoManager(), this.getItemsValorComprasView().getItemPedidoComprasGrid()
						.getGridRows(),
				true);
		dialog.show();
	}

	public void actualizarTotalesComprasView(ItemPedidoRecibidoGridRow row) {

		// Totals are only computed for a selected row.
		if (row == null) {
			logger.debug("Sin pedido para mostrar sus totales.");
			return;
		}

		List<ItemPedidoRecibidoGridRow> rows = getItemsValorComprasView().getRowsRecepcionPedido();

		this.getTotalesComprasView().setTotalesCompras(
				this.calcularTotalesRecepcionPedidos(row.getProveedor(), rows));
	}

}
