/*
 * Runs the active supplier order screen, which has an orders grid, a grid with the selected
 * order's item rows, and a totals panel. runOperation loads the orders, installs key and selection
 * listeners, and selects the first order. Each change of selection first saves the edits of the
 * previous order through guardarCambios(true) and then rebuilds the item rows in
 * setPedidosActivos. setPedidosActivos also installs the handlers that recompute cost, VAT, margin
 * and stock when a cell is edited. Confirmation checks authorization, drops discarded rows, saves,
 * and runs a file or verbal transmission whose shortage lists (itemsPendYFaltas,
 * valoresPendYFaltas) are shared fields consumed by guardarPedidoActivo.
 */
package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.BrowserDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.condicioncompra.CondicionCompraSearchDialog;
import com.brinovik.ftpos.commons.search.condicioncompra.CondicionCompraSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.transmision.TipoTransmisionSearchDialog;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.compras.manager.IPedidoActivoManager;
import com.brinovik.ftpos.compras.pedidos.exportadores.CompositeExport;
import com.brinovik.ftpos.compras.pedidos.exportadores.IExportador;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ComprasProductoSearchGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoConfirmGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoInsertGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.ComprasCodeBarReaderHelper;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoSearchDialog;
import com.brinovik.ftpos.plugin.compras.views.FusionPedidoActivoFilterDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoActivoConfirmDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoActivoEditDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoActivoInsertDialog;
import com.brinovik.ftpos.plugin.compras.views.ReportePedidoSugeridoDialog;
import com.brinovik.ftpos.plugin.compras.views.ReposicionDiferidaDialog;
import com.brinovik.ftpos.plugin.compras.views.TratamientoFaltasDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.operations.TimeTriggeredProgressMonitorDialog;
import org.springframework.beans.BeanUtils;

/**
 * Implements the hooks of AbstractComprasHelper for active orders: grid factories, item-grid key
 * bindings, confirmation, Ctrl+A grouping and Ctrl+F merging. It relies on the inherited
 * lastPedidoSelectedRow and lastItemsSelectedRow to know which order was shown before a selection
 * change.
 */
public final class PedidoActivoHelper extends AbstractComprasHelper {

	/**
	 * Order whose items are shown in the item grid. The orders-grid selection listener and
	 * runOperation set it, and most actions read it. It is set back to null only after a
	 * successful grabarConfirmacionPedidoActivo.
	 */
	private Pedido pedidoActivoSeleccionado;
	/**
	 * Created lazily by its getter, so callers of getItemBorradosPedidoActivo never receive null,
	 * while the setter may still store null.
	 */
	private List<ItemValor> itemBorradosPedidoActivo;

	/**
	 * Results of the last TratamientoFaltasDialog (items and values to save). They are passed to
	 * guardarPedidoActivo during confirmation and reset to null after that save succeeds, so the
	 * next confirmation does not reuse them.
	 */
	List<ItemValor> itemsPendYFaltas = null;
	List<Valor> valoresPendYFaltas = null;

	public static final int EXPORTA_PEDIDOS = 11;
	public static final int CARPETA_PEDIDOS = 12;
	public static final int ARCHIVO_PEDIDOS = 13;
	public static final int ARCHIVO_FALTAS = 14;

	/**
	 * Each call asks the controller again; the manager is not cached in this helper.
	 */
	public IPedidoActivoManager getPedidoActivoManager() {
		return getController().getPedidoActivoManager();
	}

	public List<ItemValor> getItemBorradosPedidoActivo() {
		// Lazy creation on first access. A list set through the setter is returned as is.
		if (itemBorradosPedidoActivo == null) {
			itemBorradosPedidoActivo = new ArrayList<>();
		}
		return itemBorradosPedidoActivo;
	}

	public void setItemBorradosPedidoActivo(List<ItemValor> itemBorradosPedidoActivo) {
		this.itemBorradosPedidoActivo = itemBorradosPedidoActivo;
	}

	public Pedido getPedidoActivoSeleccionado() {
		return pedidoActivoSeleccionado;
	}

	public void setPedidoActivoSeleccionado(Pedido pedidoActivoSeleccionado) {
		this.pedidoActivoSeleccionado = pedidoActivoSeleccionado;
	}

	@Override
	public void runOperation() {
		// Firing a selection that holds a null product clears the product-dependent views before
		// the orders are reloaded.
		getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));
		// setRows also selects the first cell when the manager returns any orders.
		setRows(getController().getRowList(getPedidoActivoManager().getPedidos()));
		getPedidoView().getPedidosBaseGridBuilder().forceFocus();
		// With both markers cleared, the first selection event after a reload has no previous
		// order, so it skips guardarCambios.
		lastPedidoSelectedRow = null;
		lastItemSelectedRow = null;

		getPedidoView().getPedidosBaseGridBuilder().addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Returns early when an earlier handler already consumed the event. At the end
				// doit is set to false for every key that reaches this point, not only F8.
				if (!e.doit)
					return;
				logger.debug(" key character: " + e.character + " keycode: " + e.keyCode);

				int keyCode = e.keyCode;
				// On the orders grid, F8 opens shortage handling for the selected order.
				if (e.keyCode == SWT.F8) {
					tratamientoFaltas();
				}
				e.doit = false;
			}
		});

		// Acts only when the selected order row actually changes. guardarCambios(true) must run
		// before lastPedidoSelectedRow and lastItemsSelectedRow are overwritten below, because it
		// reads those markers to find the order and item rows it saves.
		getPedidoView().getSelectionProvider().addSelectionChangedListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			Iterator<IGridRow<PedidosBaseGridRow>> it = selection.iterator();
			// Only the first element of the selection is used, and it.next() expects a non-empty
			// selection.
			PedidosBaseGridRow selectedRow = it.next().getRow();
			if (selectedRow != lastPedidoSelectedRow) {
				if (lastPedidoSelectedRow != null) {
					guardarCambios(true);
				}

				Pedido pedido = (Pedido) selectedRow.getValor();
				logger.trace("Se hizo foco en el Pedido " + pedido);
				setPedidoActivoSeleccionado(pedido);
				setPedidosActivos();
				lastPedidoSelectedRow = selectedRow;
				// Keeps the item rows of the order now shown, so a later switch can save them even
				// after the grid has been refilled with another order's rows.
				lastItemsSelectedRow = getItemsValorComprasView().getItemPedidoComprasGrid().getGridRows();
			}
		});

		/* cargo la primera */
		getPedidoView().getPedidosBaseGridBuilder().forceFocus();
		PedidosBaseGridRow pbgr = null;

		// Loads the first order directly. With an empty grid nothing is selected and
		// pedidoActivoSeleccionado keeps its previous value.
		if (getPedidoView().getPedidosBaseGridBuilder().getGridRows().size() != 0) {
			pbgr = getPedidoView().getPedidosBaseGridBuilder().getRow(0);
			getPedidoView().getPedidosBaseGridBuilder().selectRow(pbgr);
			setPedidoActivoSeleccionado((Pedido) pbgr.getValor());
			setPedidosActivos();
		}
	}

	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent) {
		return new GridAnnotatedBuilder(parent, PedidosBaseGridRow.class);
	}

	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent) {
		// Item rows of an active order use ItemPedidoComprasGridRow, which the casts elsewhere in
		// this helper depend on.
		return new GridAnnotatedBuilder(parent, ItemPedidoComprasGridRow.class);
	}

	@Override
	protected <T extends ComprasBaseGridRow> ComprasCodeBarReaderHelper<T> createComprasCodeBarReaderHelper(Composite parent, GridAnnotatedBuilder<T> createdGridItemsValorcompras) {
		return new ComprasCodeBarReaderHelper<T>(parent, createdGridItemsValorcompras);
	}

	/**
	 * Removes every row flagged as discarded. When no row is flagged, it removes the selected row
	 * instead. It then reselects a cell and refreshes the totals and the product panel from the
	 * row that remains selected, or from the first row.
	 */
	public void eliminarItem() {
		logger.trace("Se presionó DEL para eliminar un ítem.");
		GridAnnotatedBuilder<ItemPedidoComprasGridRow> itemsPedidosBaseGrid = getItemsValorComprasView().getItemPedidoComprasGrid();

		List<ItemPedidoComprasGridRow> itemList = new ArrayList<>();
		itemList.addAll(itemsPedidosBaseGrid.getGridRows());
		Boolean marked = false;
		// Iterates over a copy because eliminarRowPA removes rows from the grid's own row list.
		for (ItemPedidoComprasGridRow item : itemList) {
			if (item.isDiscarded()) {
				eliminarRowPA(item);
				marked = true;
			}
		}
		if (!marked)
			eliminarRowPA(itemsPedidosBaseGrid.getSelectedRow());

		// A negative selected index after the removal moves the selection to the last row;
		// otherwise the current selection is reselected.
		if (itemsPedidosBaseGrid.getSelectedRowIndex() < 0) {
			itemsPedidosBaseGrid.selectCell(itemsPedidosBaseGrid.getLastRow());
		} else {
			itemsPedidosBaseGrid.selectCell(itemsPedidosBaseGrid.getSelectedRow());
		}

		// Totals are cleared first, so an emptied grid does not keep the totals of removed rows.
		getController().getTotalesComprasView().clearActiveGrid();
		if (itemsPedidosBaseGrid.getGridRows().size() > 0) {
			if (itemsPedidosBaseGrid.getSelectedRow() != null) {
				actualizarTotalesComprasView(itemsPedidosBaseGrid.getSelectedRow());
				getController().fireProductoChanged(itemsPedidosBaseGrid.getSelectedRow().getProducto());
			} else {
				actualizarTotalesComprasView(itemsPedidosBaseGrid.getRow(0));
				getController().fireProductoChanged(itemsPedidosBaseGrid.getRow(0).getProducto());
			}
		} else {
			// A null product clears the product panel when no item rows remain.
			getController().fireProductoChanged(null);
		}
	}

	/**
	 * Detaches the item from its Valor and from that Valor's additional objects, removes the grid
	 * row, and flags the currently selected order row as modified so the next guardarCambios saves
	 * the order.
	 */
	private void eliminarRowPA(ItemPedidoComprasGridRow item) {
		Valor val = item.getItemValor().getValor();
		ItemValor iv = item.getItemValor();
		val.removeItemValor(iv);
		val.getObjetosAdicionales().remove(iv);
		getItemsValorComprasView().getItemPedidoComprasGrid().removeRow(item);
		getPedidoView().getSelectedRow().setModificado(true);
	}

	@Override
	protected void addKeyListenerGrillaItemsValorCompras(final GridAnnotatedBuilder<? extends ComprasBaseGridRow> pedidosGrid) {
		pedidosGrid.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				ItemPedidoComprasGridRow row = (ItemPedidoComprasGridRow) pedidosGrid.getSelectedRow();
				if (row == null) {
					return;
				}

				if (e.keyCode == SWT.ESC) {
					logger.trace("Se presionó ESC para eliminar items inválidos.");
					getItemsValorComprasView().eliminarLineasNoValidas();
				} else if (e.keyCode == 'r' && (e.stateMask & SWT.CTRL) != 0) {
					logger.trace("Se presionó CTRL+R duplicó un ítem.");
					duplicarRow();
				} else if (e.keyCode == SWT.F4) {
					fireBuscarProductos();
				} else if (e.keyCode == SWT.F8 && (e.stateMask & SWT.CTRL) == 0) {
					abrirReposicionDiferida();
				}
			}
		});
	}

	@Override
	protected Result confirmarOperacion() {
		try {
			Pedido pedidoActivoConfirmado = pedidoActivoSeleccionado;
			Result result = grabarConfirmacionPedidoActivo();
			if (result.ok()) {
				getPedidoView().clearActiveGrid();
				getItemsValorComprasView().clearActiveGrid();
				getTotalesComprasView().clearActiveGrid();
				runOperation();
				intentarGenerarValorNoCreado(pedidoActivoConfirmado);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			return Result.ERROR;
		}
	}

	@Override
	public void fireCtrlA() {
		agruparProductos();
	}

	/**
	 * Merges items of the same product into the first such item when the controller allows it.
	 * Quantities and amounts are summed, and the absorbed items are removed and saved away. For
	 * example, items A(2, 10.00), B(1), A(3, 15.00) become A with cantidadAPedir 5 and monto
	 * 25.00, plus B.
	 */
	private void agruparProductos() {
		if (!OptionDialog.openQuestion("Agrupar productos", "¿Desea agrupar productos iguales?")) {
			return;
		}
		PedidosBaseGridRow rowPedido = getPedidoView().getSelectedRow();

		Pedido pedido = ((Pedido) rowPedido.getValor());

		List<ItemValor> aBorrar = new ArrayList<>();

		// Positions are 1-based and counted separately in both loops over the same unchanged
		// collection. pos == posTemp therefore skips comparing an item with itself.
		int pos = 0;
		for (ItemValor itemValor : pedido.getItemsValor()) {
			pos++;
			// Items already absorbed are not used as merge targets, so a third copy of a product
			// is absorbed by the first copy only once.
			if (!(aBorrar.contains(itemValor))) {
				int posTemp = 0;
				for (ItemValor itemValortmp : pedido.getItemsValor()) {
					if (pos == ++posTemp) {
						continue;
					}
					if (itemValor.getProducto().getId().equals(itemValortmp.getProducto().getId())) {
						if (getController().itemsPuedenFusionarse(itemValortmp, itemValor)) {
							BigDecimal nuevaCantidad = itemValor.getCantidad().add(itemValortmp.getCantidad());
							logger.info("Cantidad: " + itemValor.getCantidad() + "+" + itemValortmp.getCantidad());
							itemValor.setCantidadAPedir(nuevaCantidad);

							BigDecimal nuevoMonto = itemValor.getMonto().add(itemValortmp.getMonto());
							logger.info("Monto: " + itemValor.getMonto() + "+" + itemValortmp.getMonto());
							itemValor.setMonto(nuevoMonto);

							aBorrar.add(itemValortmp);
						}
					}
				}
			}
		}
		// Removal happens after both loops, so the collection is not changed while it is iterated.
		// The removed items are also registered through addObjetosAdicionalesEliminar before the
		// save.
		pedido.removeAllItemValor(aBorrar);
		pedido.addObjetosAdicionalesEliminar(aBorrar);

		/* Graba en base de datos */
		try {
			// On a ValidationException the in-memory changes stay in place, a warning is shown and
			// runOperation reloads the screen from the manager.
			getController().save(pedido, true, false);
			setPedidoActivoSeleccionado(pedido);
			setPedidosActivos();
		} catch (ValidationException e) {
			e.printStackTrace();
			logger.error(e);
			OptionDialog.openWarning("Error", "Error al grabar el Pedido Activo");
			runOperation();
			return;
		}

		getPedidoView().getPedidosBaseGridBuilder().refresh();
		getItemsValorComprasView().getItemPedidoComprasGrid().refresh();
	}

	@Override
	public void fireCtrlF() {
		fusionarPedidos();
	}

	/**
	 * Offers for merging the orders whose provider text matches the selected order's, ignoring
	 * case. The selected order is among them. A null dialog result does nothing, and an empty
	 * selection shows a warning.
	 */
	protected void fusionarPedidos() {
		PedidosBaseGridRow rowPedido = getPedidoView().getSelectedRow();

		logger.trace("Fusionando pedido para el proveedor " + rowPedido.getProveedorPedido());

		List<PedidosBaseGridRow> miLista = new ArrayList<PedidosBaseGridRow>();
		// si son del mismo proveedor
		for (PedidosBaseGridRow ivRow : getRows()) {
			if (ivRow.getProveedorPedido().equalsIgnoreCase(
					rowPedido.getProveedorPedido())) {
				miLista.add(ivRow);
			}
		}
		FusionPedidoActivoFilterDialog dialog = new FusionPedidoActivoFilterDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				miLista);

		dialog.myShow();
		if (dialog.getElementosAFusionar() != null) {
			if (dialog.getElementosAFusionar().size() > 0) {

				fusionar(dialog.getElementosAFusionar());
				getPedidoView().getPedidosBaseGridBuilder().refresh();
				getItemsValorComprasView().getItemPedidoComprasGrid().refresh();
			} else
				OptionDialog
						.openWarning(
								MessagesManager
										.tra("@@com.brinovik.ftpos.plugin.compras.pa.titulo.fusionar"),
								MessagesManager
										.tra("@@com.brinovik.ftpos.plugin.compras.pa.titulo.fusionar.nada"));
		}
	}

	/**
	 * Merges two or more orders into a new active order for the first order's entity. Each source
	 * order is marked FUSIONADO and saved, then the merged order is saved. A list of fewer than
	 * two elements does nothing, and the screen is reloaded after any merge attempt.
	 */
	public void fusionar(List<PedidosBaseGridRow> elementos) {
		if (elementos != null) {
			if (elementos.size() > 1) {
				Pedido fusionado = (Pedido) getValorManager().crearValor(
						TipoValor.ID_PEDIDO_A_PROVEEDOR);
				getCoreManager().getGenericEntidadManager().setEntidadValor(
						fusionado,
						elementos.get(0).getValor().getEntidad());
				fusionado.setEstado(new EstadoValor(EstadoValor.ACTIVO));

				TipoTransmision modoTransmision = null;
				boolean distintos = false;
				// compruebo si todos tienen el mismo modo de transmisión
				for (PedidosBaseGridRow row : elementos) {
					Pedido p = (Pedido) row.getValor();
					if (modoTransmision != null) {
						if (!modoTransmision.getId().equals(
								p.getTipoTransmision().getId())) {
							distintos = true;
						}
					} else {
						modoTransmision = p.getTipoTransmision();
					}
				}
				if (modoTransmision != null && !distintos) {
					fusionado.setTipoTransmision(modoTransmision);
				} else {
					fusionado
							.setTipoTransmision(getProveedorManager()
									.getTipoTransmisionDelProveedor(elementos.get(0).getValor().getEntidadThin(), getNodoSesion()));
				}

				// Common data and favourite concept values are filled before numbering, as in
				// addNewPedido.
				CommonDataProvider.getInstance().setCommonData(fusionado);
				getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(fusionado);
				Talonario talonario = getTalonarioManager().getTalonario(fusionado.getTipoValor(), Arrays.asList(getCoreManager().getNodoManager().getNodoSesion()));
				try {

					// Without a talonario, or with one that is not propio, the order gets
					// placeholder text as its codificacion instead of a number. The talonario is
					// saved after the merged order whenever one was found.
					if (talonario == null) {
						fusionado.setCodificacion("FALTA DEFINIR TALONARIO");
					} else if (!talonario.getPropio()) {
						fusionado.setCodificacion("TALONARIO MAL CONFIGURADO");
					} else {
						getTalonarioManager().autonumerarConCentroEmision(talonario, fusionado);
					}
					logger.info("Pedido Final Fusionado : " + fusionado.getCodificacion());

					Pedido pedidoBase = null;
					for (PedidosBaseGridRow row : elementos) {
						pedidoBase = (Pedido) row.getValor();
						logger.info("Fusionando : " + pedidoBase.getCodificacion());
						
						// The manager initializes each source's item collection before it is
						// iterated.
						getPedidoActivoManager().initialize(pedidoBase, pedidoBase.getItemsValor());
						for (ItemValor ivActual : pedidoBase.getItemsValor()) {
							logger.info("-> Detalle : " + ivActual.getProducto().getNombreCorto());

							// Items are matched to the merged order by product id. A matching item
							// absorbs the quantity and amount when the controller allows it;
							// otherwise the source item is copied as a separate line.
							ItemPedido ivExistente = (ItemPedido) buscarItemValorXProducto(fusionado.getItemsValor(), ivActual.getProducto());
							if (ivExistente != null) {
								// si tiene el mismo producto debe fusionarse
								if (getController().itemsPuedenFusionarse(ivActual, ivExistente)) {

									BigDecimal nuevaCantidad = ivExistente.getCantidad().add(ivActual.getCantidad());
									logger.info("Cantidad: " + ivExistente.getCantidad()
											+ "+" + ivActual.getCantidad());
									ivExistente.setCantidadAPedir(nuevaCantidad);

									BigDecimal nuevoMonto = ivExistente.getMonto().add(ivActual.getMonto());
									logger.info("Monto: " + ivExistente.getMonto() + "+"
											+ ivActual.getMonto());
									ivExistente.setMonto(nuevoMonto);

								} else {
									/*
									 * No se puede fusionar: se agrega como
									 * un item separado
									 */
									System.out.println("No se pueden fusionar los productos " + ivActual.getProducto().getNombreCorto());
									ItemPedido ivExisNoFusionado = (ItemPedido) getCoreManager().getItemValorManager().crearItemValor(fusionado.getTipoValor());
									// The copy excludes id, usuarioCreacion and valor, so the new
									// item stays unsaved and belongs to the merged order rather
									// than to the source.
									BeanUtils.copyProperties(ivActual, ivExisNoFusionado, new String[] { "id", "usuarioCreacion", "valor" });
									CommonDataProvider.getInstance().setCommonData(ivExisNoFusionado);
									if (ivActual.getItemValorPedido() != null) {
										ItemValorPedido ivp = ivExisNoFusionado.updateItemValorPedido();
										// The order-specific detail is copied without its id and
										// its links to the item, remito and factura.
										BeanUtils.copyProperties(ivActual.getItemValorPedido(), ivp, new String[] { "id", "usuarioCreacion", "itemValor", "remito", "factura" });
									}
									// siguiente nro de ocurrencia
									short nroOcurrencia = (short) fusionado.getItemsValor().size();
									ivExisNoFusionado.setNumeroOcurrencia(++nroOcurrencia);
									fusionado.addItemValor(ivExisNoFusionado);
								}

							} else {
								/* Crear item para fusionado */
								ivExistente = (ItemPedido) getCoreManager().getItemValorManager()
										.crearItemValor(fusionado.getTipoValor());
								// The same copying rules as the non-mergeable branch apply when
								// the product is not yet in the merged order.
								BeanUtils.copyProperties(ivActual, ivExistente, new String[] { "id", "usuarioCreacion", "valor" });
								CommonDataProvider.getInstance().setCommonData(ivExistente);
								if (ivActual.getItemValorPedido() != null) {
									ItemValorPedido ivp = ivExistente.updateItemValorPedido();
									BeanUtils.copyProperties(ivActual.getItemValorPedido(), ivp, new String[] { "id", "usuarioCreacion", "itemValor", "remito", "factura" });
								}
								// siguiente nro de ocurrencia
								short nroOcurrencia = (short) fusionado.getItemsValor().size();
								ivExistente.setNumeroOcurrencia(++nroOcurrencia);
								fusionado.addItemValor(ivExistente);

							}
						}
						// Each source is saved with its new state inside the loop. A
						// ValidationException here is only printed, and the loop continues with
						// the next source.
						pedidoBase.setEstado(new EstadoValor(EstadoValor.FUSIONADO));
						try {
							getPedidoActivoManager().save(pedidoBase);
						} catch (ValidationException e) {
							e.printStackTrace();
						}
					}
					// The merged order is saved after all sources, and then the talonario, so the
					// number it consumed is stored.
					getController().save(fusionado, true, false);

					if (talonario != null) {
						getTalonarioManager().save(talonario);
					}
				} catch (ValidationException e) {
					e.printStackTrace();
					OptionDialog.openWarning("Error", "Error al grabar el Pedido Activo");
				}

				runOperation();
			}
		}
	}

	/**
	 * Linear search by product id using longValue, so ids with equal values match even as
	 * different Long objects. Items without a product are skipped, and a null set gives null.
	 */
	private ItemValor buscarItemValorXProducto(Set<? extends ItemValor> itemValores, Producto prod) {
		if (itemValores != null) {
			ItemValor item;
			for (Iterator iterator = itemValores.iterator(); iterator.hasNext();) {
				item = (ItemValor) iterator.next();
				if ((item.getProducto() != null) && (item.getProducto().getId().longValue() == prod.getId().longValue()))
					return item;
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Loads the selected order inside a progress dialog that appears only when the work outlasts
	 * the workbench's long-operation time. fork=false runs the load on the UI thread, and
	 * cancelable=true allows cancelling. Errors arrive wrapped in InvocationTargetException and
	 * are logged through their cause; cancellation is ignored.
	 */
	protected void setPedidosActivos() {

		IWorkbenchWindow workbenchWindow = getItemsValorComprasView().getSite().getWorkbenchWindow();
		TimeTriggeredProgressMonitorDialog progressDialog = new TimeTriggeredProgressMonitorDialog(workbenchWindow.getShell(), workbenchWindow.getWorkbench().getProgressService().getLongOperationTime()) {

			@Override
			public int open() {
				// The dialog title is set after super.open(), once the shell exists.
				int ret = super.open();
				Shell shell = getShell();
				shell.setText("Touch and Sale");
				shell.update();
				return ret;
			}
		};

		IRunnableWithProgress runnable = pm -> {
			try {
				setPedidosActivos(pm);
				pm.done();
			} catch (Exception e) {
				throw new InvocationTargetException(e);
			}
		};

		try {
			progressDialog.run(false, true, runnable);
			progressDialog = null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Throwable t = e.getTargetException();
			if (t == null) {
				logger.error(e);
			} else {
				logger.error(t);
			}

		} catch (InterruptedException e) {
			// cancelado por el usuario
		} catch (OperationCanceledException e) {
			// cancelado por el usuario
		} finally {
			progressDialog = null;
		}

	}

	protected void setPedidosActivos(IProgressMonitor monitor) {
		// Controller listeners are removed during the reload and added back at the end, after the
		// new selection and property-change listeners have been set.
		getController().removeListeners();

		configureItemsValorComprasView();
		if (getPedidoActivoSeleccionado() != null) {

			// The monitor is given 6 units of work and passed to getRowItems so it can report
			// progress.
			monitor.beginTask("Cargando datos del Pedido...", 6);

			List<ItemPedidoComprasGridRow> rowsPedido = getController()
					.getRowItems(getPedidoActivoSeleccionado(), monitor);
			List<Producto> productos = obtenerProductosGrilla(rowsPedido);
			// Stocks for all products of the grid are filled in one call and then copied to each
			// row's pending stock.
			getProductoManager().fillStocksDepositosVisibles(productos, getNodoSesion(), true, false);
			for (ItemPedidoComprasGridRow row : rowsPedido) {
				Producto producto = row.getProducto();
				row.setStockPendiente(producto.getStockPendiente());
			}
			getItemsValorComprasView().setRowsPedido(rowsPedido);
		}

		getController()
				.setGridViewSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Every selected row updates the product panel (null when the row has no
						// item) and the totals. The row snapshot is then refreshed for
						// guardarCambios.
						IStructuredSelection selection = (IStructuredSelection) event.getSelection();
						Iterator<IGridRow<ItemPedidoComprasGridRow>> it = selection.iterator();
						while (it.hasNext()) {
							ItemPedidoComprasGridRow row = it.next().getRow();
							getController().fireProductoChanged(row.getItemValor() != null ? row.getItemValor().getProducto() : null);
							actualizarTotalesComprasView(row);
						}
						lastItemsSelectedRow = getItemsValorComprasView().getItemPedidoComprasGrid().getGridRows();
					}
				});

		getController()
				.setGridViewPropertyChangeListener(event -> {
					ItemPedidoComprasGridRow row = (ItemPedidoComprasGridRow) event
							.getSource();
					if (event.getPropertyName().equals("costo")
							&& event.getNewValue() != null) {
						BigDecimal newVal = new BigDecimal(event.getNewValue()
								.toString());
						// Only a change of value counts, as judged by BigDecimalUtils.different
						// against the old value.
						if (event.getOldValue() == null || BigDecimalUtils.different(newVal, new BigDecimal(event.getOldValue().toString()))) {
							// A condition that is not manual (no detail, null flag, or false) is
							// cleared when the user types a cost. A manual condition keeps its
							// discounts. In both cases the condition then stops being manual.
							if (row.getItemValor().getItemValorPedido() == null
									|| row.getItemValor()
											.getItemValorPedido()
											.getCondicionManual() == null
									|| ((row.getItemValor()
											.getItemValorPedido()
											.getCondicionManual()) != null && !(row.getItemValor()
											.getItemValorPedido()
											.getCondicionManual()))) {

								// The detail is created if missing, because limpiarCondicion
								// writes into it.
								if (row.getItemValor().getItemValorPedido() == null)
									row.getItemValor().updateItemValorPedido();

								// si habia condicion se la quita
								limpiarCondicion(row);
							}
							// la condicion deja de ser manual
							row.getItemValor().getItemValorPedido()
									.setCondicionManual(false);
							row.setCondicionManual(false);
							// The unit price takes the typed cost, and the amount takes the row's
							// own computed monto.
							row.getItemValor().setPrecioUnitario(
									row.getCosto());
							row.getItemValor().setMonto(row.getMonto());
							row.setModificado(true);
							row.setEditado(true);

							// Setear el costo con iva
							BigDecimal iva = BigDecimal.ZERO;
							BigDecimal alicuota = BigDecimal.ZERO;
							if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
								alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
								// VAT is cost × alicuota ÷ BD_100, rounded to 2 decimals half-up.
								// If BD_100 holds 100, a cost of 80.00 at alicuota 21 gives iva
								// 16.80 and costoConIva 96.80. Without a product or VAT setting,
								// iva stays zero and costoConIva equals the cost.
								iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100)
										.setScale(2, RoundingMode.HALF_UP);
							}
							row.setCostoConIva(row.getCosto().add(iva)
									.setScale(2, RoundingMode.HALF_UP));
							row.setRentabilidad(row.calcularRentabilidad(
									row.getCostoConIva(),
									row.getPrecioVenta()));

							// Actualizamos el stock del producto
							getProductoManager().fillStocksDepositosVisibles(row.getProducto(), getNodoSesion(), true, false);
							row.setStockPendiente(row.getProducto().getStockPendiente());
						}
					}
					if (event.getPropertyName().equals("cantidad")
							&& event.getNewValue() != null) {
						BigDecimal newVal = new BigDecimal(event.getNewValue()
								.toString());
						// Quantities are compared as Double, so 5 and 5.00 count as equal and
						// trigger no update, while a BigDecimal equals would tell them apart by
						// scale.
						if (event.getOldValue() == null
								|| !new Double(event.getOldValue().toString())
										.equals(new Double(event.getNewValue()
												.toString()))) {
							// The new quantity goes to cantidadAPedir, and the amount is taken
							// again from the row.
							row.getItemPedido().setCantidadAPedir(newVal);
							row.getItemValor().setMonto(row.getMonto());
							row.setModificado(true);
						}
					}

					if (event.getPropertyName().equals("nombreProducto")) {
						// Returning here ends the handler for this event, so the totals update at
						// its end is skipped.
						if (event.getNewValue() == null) {
							return;
						}
						// The typed text becomes the search text of the product dialog.
						ProductoSearchDialog dialog = new ProductoSearchDialog(getItemsValorComprasView().getViewSite().getShell(), event.getNewValue().toString(), getProductoManager(), getNodoManager());
						ProductoSearchGridRow productoSearchGridRow = dialog.show();
						if (productoSearchGridRow != null) {
							Producto producto = productoSearchGridRow.getProducto();
							row.setProducto(productoSearchGridRow.getProducto());
							row.setNombreProducto(productoSearchGridRow.getDisplayText());
							row.setModificado(true);
							if (row.getItemValor() != null) {
								row.getItemValor().setProducto(producto);
							} else {
								// A row without an item gets a new ItemPedido on the selected
								// order with quantity 1 and a non-manual condition. The controller
								// then fills the cost and purchase conditions before the row is
								// bound to the item.
								Pedido pedido = getPedidoActivoSeleccionado();
								ItemPedido ip = (ItemPedido) getValorManager().addItemValor(pedido);
								ip.setCantidadAPedir(BigDecimal.ONE);
								ip.setProducto(producto);
								ip.updateItemValorPedido();
								if (ip.getItemValorPedido() != null) {
									ip.getItemValorPedido().setCondicionManual(false);
								}
								// poner costo de compra
								getController().actualizarCostoYCondicionesDeCompra(ip);
								row.setItemValor(ip);
								getProductoManager().fillStocksDepositosVisibles(row.getProducto(), getNodoSesion(), true, false);
								row.setStockPendiente(row.getProducto().getStockPendiente());
								row.setRentabilidad(row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));
								getController().setInformacionCalculadaBaseItemRow(row, ip);
								getItemsValorComprasView().getItemPedidoComprasGrid().refresh();
								// borrarlos cada vez
								getPedidoActivoSeleccionado().clearObjetosAdicionales();
								// y agregarlos a esta lista
								getPedidoActivoSeleccionado().addObjetoAdicional(ip);
							}
							getController().fireProductoChanged(row.getItemValor().getProducto());
						} else {
							// On cancel the previous name is restored and the cell editor is
							// reopened on the same row.
							if (event.getOldValue() != null) {
								row.setNombreProducto(event.getOldValue().toString());
							}
							/* volver a levantar celda */
							getItemsValorComprasView().getItemPedidoComprasGrid().edit(row, "nombreProducto", null);
						}
					}

					// Opens the condition search when the item has no detail or no supplier
					// condition, when there was no old value, or when the typed name differs from
					// the current condition's name.
					if ("condicionesCompra".equals(event.getPropertyName())
							&& (row.getItemValor().getItemValorPedido() == null
									|| row.getItemValor().getItemValorPedido().getCondicionProveedor() == null
									|| event.getOldValue() == null
									|| !event.getNewValue().toString()
											.equals(row.getItemValor().getItemValorPedido().getCondicionProveedor().getNombre()))) {

						CondicionCompraSearchDialog dialog = new CondicionCompraSearchDialog(
								getItemsValorComprasView()
										.getViewSite().getShell(),
								getController().getNodoCondicionProveedorManager(),
								getNodoManager(), 0,
								event.getNewValue() != null ? event.getNewValue().toString() : "");
						CondicionCompraSearchGridRow condicionCompraSearchGridRow = dialog.show();
						if (condicionCompraSearchGridRow != null) {
							NodoCondicionProveedor condicionProveedor = getController().getNodoCondicionProveedorManager().findById(condicionCompraSearchGridRow.getId());
							// le cambio la condicion de compra al item
							getController().cambiarCondicionDeCompraDeItem(row.getItemValor(), condicionProveedor);
							row.setCondicionManual(true);
							row.getItemValor().getItemValorPedido().setCondicionManual(true);

							ItemValorPedido ivp = row.getItemValor().getItemValorPedido();
							// seteo la condicion de compra
							row.setCondicionesCompraId(ivp.getCondicionProveedor().getId());
							row.setCondicionesCompra(ivp.getCondicionProveedor().getNombre());
							/* copio los descuentos de la condicion */
							row.setCondicionCompra1(ivp.getDescuento1Esperado());
							row.setCondicionCompra2(ivp.getDescuento2Esperado());
							row.setCondicionCompra3(ivp.getDescuento3Esperado());
							row.setCondicionCompra4(ivp.getDescuento4Esperado());
							row.setCantidad1Esperado(ivp.getCantidad1Esperado());
							row.setCantidad2Esperado(ivp.getCantidad2Esperado());
							row.setPrecioBase(row.getItemValor().getPrecioCosto());
							row.setEditado(true);
							row.setCosto(aplicarDescuentos(row));

							// Setear el costo con iva
							BigDecimal iva = BigDecimal.ZERO;
							BigDecimal alicuota = BigDecimal.ZERO;
							if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
								alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
								iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100)
										.setScale(2, RoundingMode.HALF_UP);
							}
							row.setCostoConIva(row.getCosto().add(iva)
									.setScale(2, RoundingMode.HALF_UP));
							row.setRentabilidad(row.calcularRentabilidad(
									row.getCostoConIva(),
									row.getPrecioVenta()));

							// Actualizamos el stock del producto
							getProductoManager().fillStocksDepositosVisibles(row.getProducto(), getNodoSesion(), true, false);
							row.setStockPendiente(row.getProducto().getStockPendiente());

							row.setModificado(true);
							getItemsValorComprasView().getItemPedidoComprasGrid().refresh();
						} else {
							/* volver a poner el nombre en la celda */
							row.setCondicionesCompra(event.getOldValue() != null ? event.getOldValue()
									.toString() : "");
						}
					}

					// Covers direct edits of the four discount cells and the two expected
					// quantities. "condicionesCompra" is not matched here, because it does not
					// start with "condicionCompra". Both old and new values must be present and
					// differ numerically.
					if ((event.getPropertyName().startsWith("condicionCompra")
							|| event.getPropertyName().equals("cantidad1Esperado")
							|| event.getPropertyName().equals("cantidad2Esperado"))
							&& event.getNewValue() != null
							&& event.getOldValue() != null
							&& !new Double(event.getNewValue().toString()).equals(new Double(event.getOldValue().toString()))) {

						// The row's discount values are copied into the detail. The supplier
						// condition is dropped, so the item now carries a manual, unnamed
						// condition.
						ItemValorPedido ivp = row.getItemValor().updateItemValorPedido();
						ivp.setDescuento1Esperado(row.getCondicionCompra1());
						ivp.setDescuento2Esperado(row.getCondicionCompra2());
						ivp.setDescuento3Esperado(row.getCondicionCompra3());
						ivp.setDescuento4Esperado(row.getCondicionCompra4());
						ivp.setCantidad1Esperado(row.getCantidad1Esperado());
						ivp.setCantidad2Esperado(row.getCantidad2Esperado());
						ivp.setCondicionProveedor(null);
						row.setCondicionManual(true);
						row.getItemValor().getItemValorPedido().setCondicionManual(true);
						row.setModificado(true);

						// The cost is recomputed from the new discounts before VAT and margin are
						// derived from it.
						row.setCosto(aplicarDescuentos(row));

						row.setCondicionesCompraId(null);
						row.setCondicionesCompra("");

						// Setear el costo con iva
						BigDecimal iva = BigDecimal.ZERO;
						BigDecimal alicuota = BigDecimal.ZERO;
						if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
							alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
							iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100)
									.setScale(2, RoundingMode.HALF_UP);
						}
						row.setCostoConIva(row.getCosto().add(iva)
								.setScale(2, RoundingMode.HALF_UP));
						row.setRentabilidad(row.calcularRentabilidad(
								row.getCostoConIva(),
								row.getPrecioVenta()));

						// Actualizamos el stock del producto
						getProductoManager().fillStocksDepositosVisibles(row.getProducto(), getNodoSesion(), true, false);
						row.setStockPendiente(row.getProducto().getStockPendiente());

						getItemsValorComprasView().getItemPedidoComprasGrid().refresh();
					}
					// Totals reflect the edited row's provider and all non-discarded rows.
					actualizarTotalesComprasView(row);
				});

		getController().addListeners();
	}

	/**
	 * Rows without a product are left out, so the stock fill receives only real products.
	 */
	private List<Producto> obtenerProductosGrilla(List<ItemPedidoComprasGridRow> rowsPedido) {
		List<Producto> productos = new ArrayList<>();
		for (ItemPedidoComprasGridRow item : rowsPedido) {
			if(item.getProducto() != null) productos.add(item.getProducto());	
		}
		return productos;
	}

	/**
	 * Totals are computed from every row of the active order that is not discarded. The given row
	 * only supplies the provider.
	 */
	public void actualizarTotalesComprasView(ItemPedidoComprasGridRow row) {
		List<ItemPedidoComprasGridRow> allRows = getItemsValorComprasView().getRowsPedidoActivo();
		List<ItemPedidoComprasGridRow> nonDiscardedRows = new ArrayList<>();
		for (ItemPedidoComprasGridRow r : allRows) {
			if (!r.isDiscarded()) {
				nonDiscardedRows.add(r);
			}
		}
		getTotalesComprasView().setTotalesCompras(getController().calcularTotalesPedidos(row.getProveedor(), nonDiscardedRows));
	}

	/**
	 * Cancels the order by setting the ANULADO state and saving it; the order is not deleted. If
	 * the save fails, the previous state is restored in memory and a warning is shown. On success
	 * the screen is reloaded.
	 */
	public void eliminarPedidoActivo() {
		boolean result = OptionDialog.openQuestion("¡Se eliminará el Pedido!", "¿Desea eliminar el Pedido Activo?");
		if (result) {
			EstadoValor estadoAnterior = pedidoActivoSeleccionado.getEstado();
			try {
				EstadoValor estadoAnulado = new EstadoValor(EstadoValor.ANULADO);
				pedidoActivoSeleccionado.setEstado(estadoAnulado);
				getController().save(pedidoActivoSeleccionado);
				getItemsValorComprasView().clearActiveGrid();
				getItemsValorComprasView()
						.clearActiveGrid();
				getTotalesComprasView().clearActiveGrid();
				runOperation();
			} catch (ValidationException e) {
				e.printStackTrace();
				pedidoActivoSeleccionado.setEstado(estadoAnterior);
				OptionDialog.openWarning("Error", "Error al eliminar el Pedido Activo");
			}
		}
	}

	@Override
	public void fireCambiarModoTransmision() {
		// The choice is limited to the two transmission types loaded by fixed id.
		List<TipoTransmision> tiposTransmision = new ArrayList<>();
		ITipoBasicManager<TipoTransmision> ttManager = getTipoTransmisionManager();
		tiposTransmision.add(ttManager.findById(Long.valueOf(2L)));
		tiposTransmision.add(ttManager.findById(Long.valueOf(6L)));

		TipoTransmisionSearchDialog dialog = new TipoTransmisionSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tiposTransmision, "Modos de Transmisión");
		TipoBasicSearchGridRow<TipoTransmision> row = dialog.show();
		if (row != null) {
			try {
				setModoTransmisionFilaActiva(row.getTipo());
			} catch (Exception e) {
				logger.error("Error al cambiar el modo de transmision", e);
				OptionDialog.openWarning("Error", "Error al cambiar el modo de transmisión");
			}
		}
	}

	/**
	 * Changes the selected row's order only when the new id is set and differs from the current
	 * one. If the save fails, the previous mode is restored and the exception is rethrown to
	 * fireCambiarModoTransmision, which shows the warning. The grid text changes only after a
	 * successful save.
	 */
	private void setModoTransmisionFilaActiva(TipoTransmision modoTransmision) throws Exception {
		PedidosBaseGridRow row = getPedidoView().getPedidosBaseGridBuilder().getSelectedRow();

		Pedido pedido = (Pedido) row.getValor();
		if (modoTransmision.getId() != null && (pedido.getTipoTransmision() == null || !modoTransmision.getId().equals(pedido.getTipoTransmision().getId()))) {
			logger.trace("Modo de transmisión cambiado a " + modoTransmision.getDescripcion());
			TipoTransmision modoAnterior = pedido.getTipoTransmision();
			pedido.setTipoTransmision(modoTransmision);
			try {
				getController().save(pedidoActivoSeleccionado);
			} catch (Exception e) {
				pedido.setTipoTransmision(modoAnterior);
				throw e;
			}
			row.setModoTransmision(modoTransmision.getDescripcion());
			getPedidoView().getPedidosBaseGridBuilder().refresh();
		}
	}

	/**
	 * Confirms the selected order. Authorization is checked first. Then discarded rows are
	 * removed, pending changes saved and product codes initialized before the mode-specific
	 * transmission. The mode is matched by the description text shown in the orders grid. Modes
	 * that are neither file nor verbal skip both transmission steps and are saved with a null
	 * state.
	 */
	public Result grabarConfirmacionPedidoActivo() throws Exception {
		if (!entidadesAutorizadas()) {
			return Result.CANCEL;
		}

		String modo = getPedidoView().getPedidosBaseGridBuilder().getSelectedRow().getModoTransmision();
		System.out.println("EL MODO DEL PEDIDO ES: " + modo);

		TipoTransmision traArchivo = getProveedorManager().getTipoTransmisionArchivo();
		TipoTransmision traVerbal = getProveedorManager().getTipoTransmisionVerbal();

		// Obtengo el NXE del proveedor que tenga GENERACION PEDIDOS PROVEEDORES
		NodoPorEntidad nxeGP = obtenerServicioGeneracionPedidosAProveedor(pedidoActivoSeleccionado);

		// With an EV transmission service, a verbal mode only produces a warning notification; the
		// transmission still proceeds verbally.
		if (nxeGP != null && nxeGP.isServicioTransmisionPedidoEV()) {
			if (traVerbal.getDescripcion().equals(modo)) {
				logger.warn("El modo de transmisión estaba configurado como " + traArchivo + ". Se transmite en modo " + traVerbal);
				NotifierDialog.notify("¡ATENCIÓN!",
						"El modo de transmisión estaba configurado como " + traArchivo + ".\nSe transmite en modo " + traVerbal,
						NotificationType.WARN);
			}
		}

		// Discarded rows are removed and changes saved before any transmission, so a later CANCEL
		// still leaves these saves in place.
		eliminarDescartados();
		guardarCambios(false);
		inicializarCodigosProducto();

		EstadoValor ev = null;
		// File mode needs the state returned by transmisionArchivo; null means cancel or failure.
		if (traArchivo.getDescripcion().equals(modo)) {
			ev = transmisionArchivo(nxeGP);
			if (ev == null) {
				return Result.CANCEL;
			}
			System.out.println("Teóricamente se generó archivo");
		}
		// Verbal mode needs the user's confirmation, and shortage handling then runs on the
		// confirmed quantities.
		if (traVerbal.getDescripcion().equals(modo)) {
			if (!transmisionVerbal()) {
				return Result.CANCEL;
			}
			tratamientoFaltas();
		}
		try {
			RCPUtils.imBusy(true);

			// The manager receives the shortage lists and the transmission state, which is null in
			// verbal mode. The lists are cleared only after a successful save.
			getPedidoActivoManager().guardarPedidoActivo(pedidoActivoSeleccionado, valoresPendYFaltas, itemsPendYFaltas, ev);

			itemsPendYFaltas = null;
			valoresPendYFaltas = null;

		} catch (ValidationException e) {
			e.printStackTrace();
			logger.error(e);
			RCPUtils.imBusy(false);
			return Result.ERROR;
		}

		/*
		 * En la transmision verbal imprimo el informe del pedido activo
		 */
		if (traVerbal.getDescripcion().equals(modo)) {
			// After a verbal confirmation the selected order is printed as the confirmation
			// report.
			List<Valor> valores = new ArrayList<Valor>();
			String idsValores = "";
			idsValores += getPedidoView().getPedidosBaseGridBuilder().getSelectedRow().getValor().getId().toString();
			valores.add(getPedidoView().getPedidosBaseGridBuilder().getSelectedRow().getValor());
			imprimirPedido(valores, idsValores, null, "Reporte: Confirmación Verbal", Acciones.RPT_PEDIDO_ACTIVO, TipoValor.ID_PEDIDO_A_PROVEEDOR);
		}

		RCPUtils.imBusy(false);
		// Clearing the selection here is why confirmarOperacion keeps its own reference to the
		// confirmed order.
		setPedidoActivoSeleccionado(null);
		return Result.OK;
	}

	private void inicializarCodigosProducto() {
		// Each row's product codes are initialized; every row must have a product here.
		for (ItemPedidoComprasGridRow itemPedidoRow : getItemsValorComprasView().getRowsPedidoActivo()) {
			Producto producto = itemPedidoRow.getProducto();
			getNodoManager().initialize(producto, producto.getCodigosProducto());
		}
	}

	/**
	 * Authorization is evaluated on the confirm-active-orders operation built for the selected
	 * order. Any exception is printed and counts as not authorized, which makes the confirmation
	 * return CANCEL.
	 */
	private boolean entidadesAutorizadas() {
		try {
			Pedido pedidoActivo = pedidoActivoSeleccionado;
			Operacion operacion = getCoreManager().getOperacionManager().obtenerOperacion(TipoOperacionBase.ID_CONFIRMAR_PEDIDOS_ACTIVOS, pedidoActivo);

			return getController().entidadesAutorizadas(operacion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * File transmission returns the order's next state: PENDIENTE after a full round trip,
	 * PENDIENTE_SIN_FALTAS when no response file could be backed up, and null whenever the user
	 * cancels or a step fails.
	 */
	public EstadoValor transmisionArchivo(NodoPorEntidad nxEV) {
		try {
			Pedido pedido = pedidoActivoSeleccionado;

			StringBuffer erroresCe = new StringBuffer();
			// Configuration errors are collected in the buffer, and a null export shows them to
			// the user.
			CompositeExport ce = IExportador.getCompositeExportParaPedido(pedido, getCoreManager(), erroresCe, nxEV);
			if (ce == null) {
				OptionDialog.openWarning("Advertencia", erroresCe.toString());
				logger.warn(erroresCe.toString());
				return null;
			}

			NodoPorEntidad npe = ce.getNodoPorEntidadValidadora();
			IExportador exportador = IExportador.getInstance(ce);
			if (exportador == null) {
				OptionDialog.openWarning("Advertencia", "Error de configuración o mal uso/bug del sistema.");
				logger.error("PedidoActivoHelper.transmisionArchivo: No se encontró un IExportador");
				return null;
			}

			StringBuilder errores = new StringBuilder();
			if (!exportador.generarArchivo(ce, errores)) {
				if (errores.length() > 0) {
					OptionDialog.openWarning("¡Atención!", errores.toString());
					logger.warn(errores.toString());
				}
				return null;
			}
			// When the validating entity has a URL, it opens in an embedded browser before the
			// user is asked whether the transmission finished.
			if (npe.getUrl() != null && npe.getUrl().length() > 0) {
				BrowserDialog bd = new BrowserDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), npe.getUrl(), pedido.getEntidad().getNombre());
				bd.open();
			}

			if (!OptionDialog.openQuestion("Transmisión de archivo", "¿Finalizó correctamente la transmisión?"))
				return null;

			// The response is extracted, the order updated from it, and unmatched and missing
			// items handled interactively before the files are backed up.
			exportador.extractData(ce);
			getPedidoActivoManager().actualizarPedidoConRespuesta(exportador.isRespuestaFull(), ce);

			// Procesamos Items No Matcheados y Items en Falta
			procesarItemsNoMatcheadosYFaltasDeLaRespuesta(exportador.isRespuestaFull(), ce);

			if (!exportador.backupArchivos(ce)) {
				OptionDialog.openWarning("¡Atención!", "No existe el archivo de respuesta o esta vacio");
				return getCoreManager().getEstadoValorManager().findById(EstadoValor.PENDIENTE_SIN_FALTAS);
			}

			return getCoreManager().getEstadoValorManager().findById(
					EstadoValor.PENDIENTE);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			OptionDialog.openWarning("Error", "Error al grabar el Pedido Activo");
		}
		return null;
	}

	@Deprecated
	public Pedido actualizarPedidoConRespuestaOLD(IExportador exportador, CompositeExport ce) {
		Pedido pedido = ce.getPedido();
		Map<String, ItemPedido> itemsValorByCodigo = new HashMap<>();

		// Map keys are barcode codes, or product names for products without a barcode. Two items
		// with the same key keep only the last one.
		for (ItemPedido ip : pedido.getItemsPedido()) {
			ProductoCodigo codBarras = getProductoManager().buscarCodigo(ip.getProducto(), TipoCodigo.ID_BARRAS);
			String codigo = codBarras != null ? codBarras.getCodigo() : ip.getProducto().getNombre();
			itemsValorByCodigo.put(codigo, ip);
		}

		/* cargo los datos de la respuesta */
		List<ItemValor> lstRespuesta = exportador.extractData(ce);
		// An empty response marks every item as fully received.
		if (lstRespuesta.isEmpty())
			for (ItemPedido ip : pedido.getItemsPedido()) {
				ip.setCantidadARecibir(ip.getCantidad());
			}
		// Actualizamos cada linea del pedido con la respuesta

		List<ItemPedido> itemsEnFalta = new ArrayList<>();
		for (ItemValor itemRpta : lstRespuesta) {

			/*
			 * Compara por codigo externo si existe, sino compara por el nombre.
			 * Esto es porque algunos proveedores no devuelven el codigo
			 * externo.
			 */
			String codBusqueda = itemRpta.getCodigoExterno() != null ? itemRpta.getCodigoExterno() : itemRpta.getObservacion();

			ItemPedido ip = itemsValorByCodigo.get(codBusqueda);

			if (ip != null) { // encontro en la grilla

				exportador.ajustarItemOriginal(ip, itemRpta);
				ip.setCodigoExterno(codBusqueda);

			} else { // no lo encuentra debe buscarlo en los productos
				// Unknown codes are searched among enabled products. The first match is used, or
				// the user picks one in the dialog, and a cancelled dialog skips the line.
				ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(codBusqueda).conNodo(getNodoSesion());
				ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conStock().conImagen();
				List<Producto> productos = getProductoManager().findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.NEVER, resultado,true);

				Producto producto = null;
				// No encontro el producto, se busca con ProductoSearchDialog
				if (productos == null || productos.isEmpty()) {
					OptionDialog.openWarning("Atención!!", "El producto " + (itemRpta.getObservacion() != null ? ("'" + itemRpta.getObservacion() + "' ") : "") + "con el código externo '" + itemRpta.getCodigoExterno() + "', no existe en la base de datos.");
					ProductoSearchDialog dialog = new ProductoSearchDialog(getItemsValorComprasView().getViewSite().getShell(), codBusqueda, getProductoManager(), getNodoManager());
					ProductoSearchGridRow productoSearchGridRow = dialog.show();
					if (productoSearchGridRow == null) {
						continue;

					} else {
						producto = productoSearchGridRow.getProducto();

					}
				} else {
					producto = productos.get(0);
				}
				// crea nuevo item pedido para agregarlo por las dudas al pedido
				// Si el proveedor no lo trae(faltas), se comprueba mas adelante
				// y se lo pone como "En falta".
				ip = new ItemPedido();
				ip.setProducto(producto);
				ip.setCantidadAPedir(itemRpta.getCantidad());
				ip.setCodigoRta(itemRpta.getCodigoRta());
				ip.setNroDeposito(itemRpta.getNroDeposito());
				ip.updateItemValorPedido();
				// seteo el item como "recibido" --> "confirmado" || "en falta"
				if ("F".equals(ip.getCodigoRta())) {
					ip.setCantidadARecibir(BigDecimal.ZERO);
					ip.setCantidadPendienteDeRecibir(itemRpta.getCantidad());
				} else {
					ip.setCantidadARecibir(itemRpta.getCantidad());
					ip.setCantidadPendienteDeRecibir(itemRpta.getCantidad());
				}

				CommonDataProvider.getInstance().setCommonData(ip);
				ip.setEditado(true);
				pedido.addItemValor(ip);
			}

			// ponemos el item como en falta para la grilla de tratamiento
			if ("F".equals(ip.getCodigoRta())) {
				itemsEnFalta.add(ip);
			}
		}

		// Si el proveedor trajo los datos temrinados (respuestaFull) y no esta
		// en su respuesta, lo pone "En falta".
		if (!(lstRespuesta.isEmpty()))
			if (exportador.isRespuestaFull()) {

				boolean encontrado = false;

				for (String codItem : itemsValorByCodigo.keySet()) {
					if (codItem != null) {

						encontrado = false;
						for (ItemValor itemRpta : lstRespuesta) {

							/*
							 * Compara por codigo externo si existe, sino
							 * compara por el nombre. Esto es porque algunos
							 * proveedores no devuelven el codigo externo.
							 */
							String codBusqueda = itemRpta.getCodigoExterno() != null ? itemRpta.getCodigoExterno() : itemRpta.getObservacion();

							encontrado = codItem.equals(codBusqueda);
							if (encontrado) {
								break;
							}
						}

						if (!encontrado) {
							ItemPedido ip = itemsValorByCodigo.get(codItem);
							// ponemos el item como en falta
							ip.setCantidadARecibir(BigDecimal.ZERO);
							ip.setCantidadPendienteDeRecibir(ip.getCantidad());
							itemsEnFalta.add(ip);
						}
					}
				}
			}

		/* deja la pantalla para que se modifique si se quiere */
		if (!itemsEnFalta.isEmpty()) {
			TratamientoFaltasDialog dialog = new TratamientoFaltasDialog(
					PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(), null,
					itemsEnFalta, getController(), "c6");

			dialog.myShow();
			itemsPendYFaltas = dialog.getItemsAGrabar();
			valoresPendYFaltas = dialog.getValoresAGrabar();

			// Actualizo valor con los Items Pendientes y Faltas
			actualizarValoresFaltasyPendientes();
		}

		return pedido;
	}
	
	/**
	 * Asks the user to map each unmatched response item to a product and adds it to the order
	 * through the manager; a cancelled search skips the item. Then it opens shortage handling for
	 * the export's missing items and stores the results in the shared lists.
	 */
	public void procesarItemsNoMatcheadosYFaltasDeLaRespuesta(boolean respuestaFull, CompositeExport ce) {
		Pedido pedido = ce.getPedido();

		// Procesar items no macthadoeados
		for (ItemValor itemNM : ce.getItemsNoMatcheados()) {
			/*
			 * Compara por codigo externo si existe, sino compara por el nombre.
			 * Esto es porque algunos proveedores no devuelven el codigo externo.
			 */
			String codBusqueda = itemNM.getCodigoExterno() != null ? itemNM.getCodigoExterno() : itemNM.getObservacion();

			OptionDialog.openWarning("Atención!!", "El producto " + (itemNM.getObservacion() != null ? ("'" + itemNM.getObservacion() + "' ") : "") + "con el código externo '" + itemNM.getCodigoExterno() + "', no existe en la base de datos.");
			
			ProductoSearchDialog dialog = new ProductoSearchDialog(getItemsValorComprasView().getViewSite().getShell(), codBusqueda, getProductoManager(), getNodoManager());
			ProductoSearchGridRow productoSearchGridRow = dialog.show();
			if (productoSearchGridRow != null) {
				// Agregar item del pedido de respuesta al pedido original y actualizar datos de procedencia
				itemNM.setProducto(productoSearchGridRow.getProducto());
				getPedidoActivoManager().agregarItemDeRespuesta(pedido, itemNM);
			}
		}
		
		// Procesamos Items En Falta
		/* deja la pantalla para que se modifique si se quiere */
		if (!ce.getItemsEnFalta().isEmpty()) {
			TratamientoFaltasDialog dialog = new TratamientoFaltasDialog(
					PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(), null,
							ce.getItemsEnFalta(), getController(), "c6");

			dialog.myShow();
			itemsPendYFaltas = dialog.getItemsAGrabar();
			valoresPendYFaltas = dialog.getValoresAGrabar();

			// Actualizo valor con los Items Pendientes y Faltas
			actualizarValoresFaltasyPendientes();
		}		
	}

	/**
	 * Shows the confirmation dialog over the current item rows. The rows it returns are applied to
	 * the items before isConfirmed is checked, so the caller only learns whether to continue.
	 */
	public boolean transmisionVerbal() {
		List<ItemPedidoComprasGridRow> miLista = getItemsValorComprasView().getItemPedidoComprasGrid().getGridRows();
		ItemPedidoActivoConfirmDialog dialog = new ItemPedidoActivoConfirmDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				miLista, this);
		actualizarItemsConfirmacion(dialog.myShow());
		return dialog.isConfirmed();
	}

	/**
	 * Copies quantity, pending quantity and unit price from each confirmed row to its item. The
	 * amount and the quantity to receive exclude the pending part: cantidad 10, pending 3 and
	 * price 2.50 give monto 17.50 and cantidadARecibir 7. A null pending counts as zero.
	 */
	public void actualizarItemsConfirmacion(List<ItemPedidoActivoConfirmGridRow> itemsList) {

		for (ItemPedidoActivoConfirmGridRow item : itemsList) {
			ItemPedido itemPedido = item.getItem().getItemPedido();

			// Capturar datos cargados por el usuario
			itemPedido.setCantidadAPedir(item.getCantidad());
			itemPedido.setCantidadPendienteDeRecibir(item.getCantidadPendienteDeRecibir());
			itemPedido.setPrecioUnitario(item.getPrecioUnitario());

			// calcular precio de venta final

			itemPedido.setPrecioEstimadoVenta(itemPedido.getProducto().getPrecioVentaNodo());

			// calcular monto total de la linea
			BigDecimal faltas = item.getCantidadPendienteDeRecibir() != null
					? item.getCantidadPendienteDeRecibir()
					: BigDecimal.ZERO;
			itemPedido.setMonto(item.getPrecioUnitario().multiply(item.getCantidad().subtract(faltas)));
			// Inicializo cantidad a recibir descontando las faltas
			itemPedido.setCantidadARecibir(item.getCantidad().subtract(faltas));
		}
	}

	public void ordenarPedidoActivo() {
		getPedidoView()
				.getPedidosBaseGridBuilder().sortBySelectedColumn();
	}

	/**
	 * The edit dialog works directly on the grid rows; nothing is read back afterwards.
	 */
	public void abrirEdicionPedido() {
		List<ItemPedidoComprasGridRow> miLista = getItemsValorComprasView()
				.getItemPedidoComprasGrid()
				.getGridRows();
		ItemPedidoActivoEditDialog dialog = new ItemPedidoActivoEditDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), miLista);
		dialog.myShow();
	}

	@Override
	public void addNewPedido() {
		Long proveedorId = abrirSeleccionProveedor();

		if (proveedorId == null) {
			return;
		}

		guardarCambios(false);

		try {

			// Crear pedido vacio
			Pedido valor = (Pedido) getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);

			EntidadThin proveedor = getProveedorManager().findById(proveedorId);
			// The chosen provider is replaced by the entity the generic manager considers
			// appropriate for the node relation.
			proveedor = (EntidadThin) getCoreManager().getGenericEntidadManager().getAppropriateProveedorByEntidadRelacionWithNodo(proveedor);

			getCoreManager().getGenericEntidadManager().setEntidadValor(valor, proveedor);

			valor.setEstado(new EstadoValor(EstadoValor.ACTIVO));

			// Setear Modo de transmisión del proveedor
			valor.setTipoTransmision(getProveedorManager().getTipoTransmisionDelProveedor(proveedor, getNodoSesion()));

			CommonDataProvider.getInstance().setCommonData(valor);
			Talonario talonario = getTalonarioManager().getTalonario(valor.getTipoValor(), Arrays.asList(getCoreManager().getNodoManager().getNodoSesion()));

			if (talonario == null) {
				valor.setCodificacion("FALTA DEFINIR TALONARIO");
			} else if (!talonario.getPropio()) {
				valor.setCodificacion("TALONARIO MAL CONFIGURADO");
			} else {
				// Only a talonario that exists and is propio numbers the order; other cases store
				// placeholder text, and only the numbering talonario is saved afterwards.
				getTalonarioManager().autonumerarConCentroEmision(talonario, valor);
			}

			getController().save(valor, false, false);

			if (talonario != null && talonario.getPropio()) {
				getTalonarioManager().save(talonario);
			}

		} catch (ValidationException e) {
			e.printStackTrace();
			logger.error("ERROR - INSERTAR NUEVO PEDIDO ACTIVO", e);
			OptionDialog.openWarning("Error", "Error al insertar el nuevo Pedido Activo");
		}

		runOperation();
	}

	/**
	 * After confirmation, may record a motor event that asks the provider's node to generate a
	 * goods shipment. A NUNCA parameter returns at once, SIEMPRE always records the event, and
	 * PREGUNTA asks the user. A failed record is reported through a warning notification naming
	 * the provider's node.
	 */
	private void intentarGenerarValorNoCreado(Pedido pedido) {
		boolean invocarWS = false;

		Parametros.GenerarOperacionIntersucursal generarOI = getCoreManager().getOperacionManager()
				.debeGenerarOperacionIntersucursal(null, pedido);

		if (Parametros.GenerarOperacionIntersucursal.NUNCA.equals(generarOI)) {
			return;
		}

		// buscar nodo asociado al proveedor
		EntidadThin nodoProveedor = (EntidadThin) getCoreManager().getGenericEntidadManager().getAppropriateNodoByEntidadRelacionWithProveedor(pedido.getProveedor());

		if (Parametros.GenerarOperacionIntersucursal.SIEMPRE.equals(generarOI)) {
			invocarWS = true;
		} else if (Parametros.GenerarOperacionIntersucursal.PREGUNTA.equals(generarOI)) {
			if (OptionDialog.openQuestion("Operación Intersucursal",
					"¿Desea generar un Envío de Mercadería automáticamente en la sucursal destino del Pedido a Nodo actual?")) {
				invocarWS = true;
			}
		}

		if (invocarWS) {
			boolean graboOkEventoInvocarWS = getOperacionManager().saveEventoMotor(pedido.getOperacionPadre(), FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_ENVIO_MERCADERIA_NODO);
			if (!graboOkEventoInvocarWS)
				NotifierDialog.notify("@@OperacionIntersucursal",
						MessagesManager.tra("@@ProductsShipmentCouldNotBeGeneratedAtVendorNode",
								new String[] { nodoProveedor.toString() }),
						NotificationType.WARN);
		}
	}

	private Long abrirSeleccionProveedor() {

		// Provider search with 3 as the dialog's numeric argument, node search enabled, no search
		// on open, and focus on the filter. A cancelled dialog returns null.
		ProveedorSearchDialog dialog = new ProveedorSearchDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				getProveedorManager(), getCoreManager().getNodoManager(), 3, "",
				ProveedorSearchDialog.NODO_SEARCH_ENABLED);

		dialog.setSearchOnCreate(false);
		dialog.setFocoFiltro(true);
		ProveedorSearchGridRow row = dialog.show();

		return row != null ? row.getId() : null;
	}

	public List<ItemPedidoActivoInsertGridRow> abrirInsercionMasivaPedido() {

		// The helper passes itself so the insert dialog can call back into it. The rows the dialog
		// returns are handed to the caller unchanged.
		ItemPedidoActivoInsertDialog dialog = new ItemPedidoActivoInsertDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				"", getProductoManager(), getNodoManager(), getGrupoManager(),
				getProveedorManager(), this);

		List<ItemPedidoActivoInsertGridRow> lista = dialog.myShow();

		return lista;
	}

	/**
	 * Opens the shortage dialog only when at least one item of the selected order has a positive
	 * pending quantity. The dialog then receives all items, not only those with a pending
	 * quantity, and its results become the shared shortage lists before the items are converted.
	 */
	public void tratamientoFaltas() {
		logger.debug("tratamientoFaltas");

		// codigo para resolver las faltas del pedido lanzando el dialog
		// respectivo
		logger.debug("cant: "
				+ getItemsValorComprasView()
						.getItemPedidoComprasGrid().getGridRows().size());

		boolean open = false;
		List<Valor> valoresAGrabar = null;

		for (ItemPedido ip : getPedidoActivoSeleccionado().getItemsPedido()) {
			if (ip.getCantidadPendienteDeRecibir() != null
					&& ip.getCantidadPendienteDeRecibir()
							.compareTo(BigDecimal.ZERO) > 0) {
				open = true;// deberia abrirse esto
				break;
			}
		}

		if (open) {
			List<ItemPedido> itemsList = new ArrayList<>();
			for (ItemPedido ip : getPedidoActivoSeleccionado().getItemsPedido()) {
				itemsList.add(ip);
			}
			TratamientoFaltasDialog dialog = new TratamientoFaltasDialog(
					PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(), null,
					itemsList, getController(), "c6");

			dialog.myShow();

			RCPUtils.imBusy(true);

			itemsPendYFaltas = dialog.getItemsAGrabar();
			valoresPendYFaltas = dialog.getValoresAGrabar();
			actualizarValoresFaltasyPendientes();

			RCPUtils.imBusy(false);

		}
	}

	/**
	 * Does nothing while the orders grid is not built. Otherwise it selects the first row when
	 * there is one.
	 */
	public void setRows(List<PedidosBaseGridRow> pedidos) {
		if (getPedidoView().getPedidosBaseGridBuilder() != null) {
			getPedidoView().getPedidosBaseGridBuilder().setGridRows(pedidos);
			if (!pedidos.isEmpty()) {
				getPedidoView().getPedidosBaseGridBuilder().selectCell(pedidos.get(0));
			}
		}
	}

	/**
	 * Returns null while the orders grid is not built.
	 */
	public List<PedidosBaseGridRow> getRows() {
		return getPedidoView().getPedidosBaseGridBuilder() != null ? getPedidoView().getPedidosBaseGridBuilder().getGridRows() : null;
	}

	/**
	 * Changes the provider of the selected order in memory. A node provider is tried first when
	 * stock consultation across branches is enabled, then a normal provider search. Cancelling
	 * both leaves the order unchanged. The change is only flagged as modified here and saved by
	 * the next guardarCambios.
	 */
	public void cambiarProveedorDialog() {

		EntidadThin proveedor = null;
		if (isConsultaStockSucursales()) {
			proveedor = seleccionarProveedorNodo();
		}
		if (proveedor == null) {
			proveedor = seleccionarProveedor();
		}
		if (proveedor == null) {
			return;
		}

		// tambien actualizar en la clase
		getCoreManager().getGenericEntidadManager().setEntidadValor(getPedidoActivoSeleccionado(), proveedor);
		getPedidoActivoSeleccionado().setTipoTransmision(
				getProveedorManager().getTipoTransmisionDelProveedor(proveedor, getNodoSesion()));

		// pregunto si desean recalcularse valores de los items
		if (OptionDialog.openQuestion("Cambio de Proveedor", "¿Recalcula los valores de los ítems y totales?")) {
			// Recalculation resets each item's condition to non-manual, so the controller can
			// apply the new provider's costs and conditions.
			for (ItemPedidoComprasGridRow itemPedidoRow : getItemsValorComprasView().getRowsPedidoActivo()) {
				if (itemPedidoRow.getItemValor().getItemValorPedido() != null) {
					itemPedidoRow.getItemValor().getItemValorPedido().setCondicionManual(false);
				}
				getController().actualizarCostoYCondicionesDeCompra(itemPedidoRow.getItemValor());
				// Marcamos el item como modificado
				itemPedidoRow.setModificado(true);
				getController().updateRowItem(itemPedidoRow, (ItemPedido) itemPedidoRow.getItemValor());
			}
		}

		getPedidoView().getSelectedRow().setModificado(true);
		getController().updateRowPedido(getPedidoView().getSelectedRow(), getPedidoActivoSeleccionado(), proveedor);
		getPedidoView().getPedidosBaseGridBuilder().refresh();
		getItemsValorComprasView().getItemPedidoComprasGrid().refresh();

	}

	private EntidadThin seleccionarProveedor() {
		ProveedorSearchDialog dialog = new ProveedorSearchDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				getProveedorManager(), getCoreManager().getNodoManager(), 3, "",
				ProveedorSearchDialog.NODO_SEARCH_ENABLED);
		ProveedorSearchGridRow row = dialog.show();

		if (row == null) {
			return null;
		}

		return row.getBaseEntity();
	}

	/**
	 * Adds to the selected row's order a new item with the same product, quantity, costs and
	 * purchase-condition values. The new row is marked modified so guardarCambios saves it, and it
	 * is appended to the grid.
	 */
	public void duplicarRow() {

		ItemPedidoComprasGridRow row = getItemsValorComprasView().getItemPedidoComprasGrid().getSelectedRow();
		Producto producto = row.getItemValor().getProducto();

		Pedido pedidoActivo = row.getItemPedido().getPedido();
		ItemPedido itemPedido = (ItemPedido) getValorManager().addItemValor(pedidoActivo);
		itemPedido.setProducto(row.getItemValor().getProducto());

		Nodo nodoSesion = getNodoSesion();
		// The product's price is filled for the session node before the new row is built.
		getProductoManager().fillPrecio(producto, nodoSesion);

		itemPedido.setCantidadAPedir(row.getItemValor().getCantidad());
		itemPedido.setPrecioCosto(row.getItemValor().getPrecioCosto());
		itemPedido.setPrecioUnitario(row.getItemValor().getPrecioUnitario());
		/* Condicion de compra */
		ItemValorPedido ivp = itemPedido.updateItemValorPedido();
		if (row.getItemValor().getItemValorPedido() != null) {
			ItemValorPedido ivpOrigen = row.getItemValor().getItemValorPedido();
			ivp.setCondicionProveedor(ivpOrigen.getCondicionProveedor());
			ivp.setDescuento1Esperado(ivpOrigen.getDescuento1Esperado());
			ivp.setDescuento2Esperado(ivpOrigen.getDescuento2Esperado());
			ivp.setDescuento3Esperado(ivpOrigen.getDescuento3Esperado());
			ivp.setDescuento4Esperado(ivpOrigen.getDescuento4Esperado());
			ivp.setCantidad1Esperado(ivpOrigen.getCantidad1Esperado());
			ivp.setCantidad2Esperado(ivpOrigen.getCantidad2Esperado());
		}

		ItemPedidoComprasGridRow newRowItem = getController().getRowItem(itemPedido);

		// Marcamos el item como modificado
		newRowItem.setModificado(true);
		getItemsValorComprasView().getItemPedidoComprasGrid().addRow(newRowItem);
		// The snapshot is refreshed so the duplicated row is also saved when the user switches
		// orders.
		lastItemsSelectedRow = getItemsValorComprasView().getItemPedidoComprasGrid().getGridRows();
		getPedidoView().getPedidosBaseGridBuilder().selectCell(getPedidoView().getPedidosBaseGridBuilder().getSelectedRow());
		getPedidoView().getPedidosBaseGridBuilder().refresh();
		getItemsValorComprasView().getItemPedidoComprasGrid().refresh();
	}

	@Override
	public void fireBuscarProductos() {
		GridAnnotatedBuilder<PedidosBaseGridRow> pedidosBaseGrid = getPedidoView().getPedidosBaseGridBuilder();
		Valor pedidoActivo = pedidosBaseGrid.getSelectedRow().getValor();

		// con selector de múltiples opciones
		ComprasProductoSearchDialog dialog = new ComprasProductoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "", getProductoManager(), getNodoManager(), getGrupoManager(), getProveedorManager(), pedidoActivo.getEntidad(), false);
		dialog.setCloseOnConfirm(true);
		dialog.open();
		if (dialog.getReturnCode() != Window.CANCEL || dialog.getRowSeleccionadas().size() > 0) {
			agregarDatos(dialog.getRowSeleccionadas(), dialog.keySM, dialog.keyDesc);
		}

	}

	/**
	 * Adds one item per chosen product to the selected order. Prices, groups, stock and
	 * visible-deposit stock are filled for all products in batch calls before the loop. The rows
	 * are then appended, sorted by name and set back into the grid.
	 */
	public void agregarDatos(List<ComprasProductoSearchGridRow> datos, boolean marcaSM, boolean marcaDesc) {
		GridAnnotatedBuilder<PedidosBaseGridRow> pedidosBaseGrid = getPedidoView().getPedidosBaseGridBuilder();

		Valor pedidoActivo = pedidosBaseGrid.getSelectedRow().getValor();

		/* Actualiza la grilla con los productos seleccionados */
		List<ItemPedidoComprasGridRow> newRows = new ArrayList<>();
		/* lo lleno en el mismo orden que datos */

		List<Producto> productosSeleccionados = getProductoSeleccionados(datos);
		Nodo nodoSesion = getNodoSesion();
		getProductoManager().fillPrecio(productosSeleccionados, nodoSesion);
		getProductoManager().fillGrupos(productosSeleccionados, nodoSesion);
		getOperacionManager().getStockManager().fillStockProductos(productosSeleccionados, nodoSesion, true);
		getProductoManager().fillStocksDepositosVisibles(productosSeleccionados, getNodoSesion(), true, false);

		for (ComprasProductoSearchGridRow item : datos) {

			Producto producto = item.getProducto();
			ItemPedido itemPedido = (ItemPedido) getValorManager().addItemValor(pedidoActivo);
			itemPedido.setProducto(producto);
			NodoPorProductoPrecio nxpPrecio = producto.getNodoPorProductoPrecio();
			// The product's suggested sale price is taken from its node price when one exists.
			if (nxpPrecio != null) {// aca tomo el precio del producto
				producto.setPrecioVentaSugerido(nxpPrecio.getPrecioVenta());
			}

			itemPedido.setCantidad(item.getCantidad());
			// vamos a forzar costo de compra reemplazando por defecto
			// con costo de escalas de compra
			if (itemPedido.getItemValorPedido() != null) {
				itemPedido.getItemValorPedido().setCondicionManual(false);
			}
			this.getController().actualizarCostoYCondicionesDeCompra(itemPedido);

			/* Ahora lleno el row */
			ItemPedidoComprasGridRow row = new ItemPedidoComprasGridRow(itemPedido);
			row.setProveedor(item.getProveedor());
			row.setSelected(marcaSM);
			row.setDiscarded(marcaDesc);
			row.setStock(producto.getStockActualTodosLosDepositos());
			row.setStockPendiente(producto.getStockPendiente());

			// The row shows an offer flag when the product has any offer for the chosen provider
			// at this node, and a parent flag when its nearest replenishment record names a parent
			// product.
			List<NodoPorProductoOferta> listaOfertas = getProductoManager().getNodoPorProductoOfertaManager().findByProductoProveedor(producto, item.getProveedor(), getNodoSesion());
			row.setConOferta(listaOfertas != null && listaOfertas.size() > 0);
			NodoPorProductoReposicion nxprReponePorPadre = producto.getNodoPorProdReposMasCercanoReponePorPadre();
			row.setTienePadre(nxprReponePorPadre != null && (nxprReponePorPadre.getProductoPadre() != null));

			row.setEditado(itemPedido.getEditado() != null ? itemPedido.getEditado().booleanValue() : false);
			row.setModificado(true);
			newRows.add(row);
		}
		List<ItemPedidoComprasGridRow> rows = getItemsValorComprasView().getRowsPedidoActivo();
		rows.addAll(newRows);
		// seteo en orden de nombre ascendente
		getController().ordenarItemsPorNombre(rows);
		getItemsValorComprasView().setRowsPedido(rows);
	}

	/**
	 * Sends the checked items to deferred replenishment. With no checked items the dialog opens
	 * directly and open keeps the value 2. With checked items the user's answer decides: 2 aborts,
	 * and other answers open the dialog, passing open != 0 as a flag. A rescue, or an answer of 1,
	 * reselects the order row afterwards.
	 */
	public void abrirReposicionDiferida() {
		List<ItemValor> seleccionados = new ArrayList<>();
		for (ItemPedidoComprasGridRow item : getItemsValorComprasView().getItemPedidoComprasGrid().getGridRows()) {
			if (item.isSelected()) {
				seleccionados.add(item.getItemValor());
			}
		}

		// si son mas de 0 items selecciondos le pregunto
		int open = 2;
		boolean bHayItemsSel = false;
		if (!seleccionados.isEmpty()) {
			bHayItemsSel = true;
			open = OptionDialog.openQuestionWithCancelOption("Posee items seleccionados", "¿Desea enviar el item seleccionado a Pedidos Diferidos?");
		}

		if (open != 2 || !bHayItemsSel) {
			ReposicionDiferidaDialog dialog = new ReposicionDiferidaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController(),
					getController().getPedidoSugeridoManager(), getValorManager(), getProveedorManager(),
					seleccionados, open != 0, "PA");
			dialog.myShow();

			if (dialog.huboRescate() || open == 1) {
				PedidosBaseGridRow pbgr = getPedidoView().getPedidosBaseGridBuilder().getSelectedRow();
				getPedidoView().getPedidosBaseGridBuilder().selectCell(pbgr);
			}
		}

	}

	@Override
	public Set<Producto> getProductosInterconsultaStock() {
		Set<Producto> productos = new HashSet<>();

		for (ItemValor iv : pedidoActivoSeleccionado.getItemsValor()) {
			productos.add(iv.getProducto());
		}

		return productos;
	}

	@Deprecated
	public void impresionPedido() {
		ReportePedidoSugeridoDialog rpsd = new ReportePedidoSugeridoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Reporte: Confirmación Verbal");
		ReportePedidoSugeridoDialog.Resultado resultado = rpsd.show();
		if (resultado == null) {
			return;
		}

		Map<String, Object> params = new HashMap<>();
		params.put("titulo", "Confirmación de Pedido Verbal");
		params.put("valor_id",
				getPedidoView().getPedidosBaseGridBuilder().getSelectedRow().getValor().getId().toString());
		params.put("isTicket", new Boolean(resultado.isListadoTicket()));
		params.put("isMuestraStock", new Boolean(resultado.isMuestraStock()));
		String orden = "nombre";
		if (resultado.isOrdenDescripcion()) {
			orden = "nombre";
		} else if (resultado.isOrdenFabricante()) {
			orden = "fabricante";
		} else if (resultado.isOrdenUbicacion()) {
			orden = "stock";
		}
		params.put("orden", orden);
		report(params, Acciones.RPT_PEDIDO_SUGERIDO);
	}

	@Override
	public void fireImpresion() {
		List<Valor> valores = new ArrayList<Valor>();
		String idsValores = "";
		idsValores += getPedidoView().getPedidosBaseGridBuilder().getSelectedRow().getValor().getId().toString();
		valores.add(getPedidoView().getPedidosBaseGridBuilder().getSelectedRow().getValor());

		if (valores.isEmpty()) {
			OptionDialog.openWarning("Error", "Debe seleccionar al menos 1 pedido.");
			return;
		}

		actualizarNroOcurrencia();
		guardarCambios(false);
		imprimirPedido(valores, idsValores, null, "Reporte de Pedidos Activos", Acciones.RPT_PEDIDO_ACTIVO, TipoValor.ID_PEDIDO_A_PROVEEDOR);
	}

	/*
	 * Actualiza las faltas y la cantidad pendiente de recibir de los items
	 * del pedido activo seleccionado
	 */
	private void actualizarValoresFaltasyPendientes() {
		for (ItemPedido ip : getPedidoActivoSeleccionado().getItemsPedido()) {
			if (ip.getCantidadPendienteDeRecibir() != null) {
				if (ip.getItemValorPedido() == null)
					ip.updateItemValorPedido();
				ip.getItemValorPedido().setFaltas(
						ip.getCantidadPendienteDeRecibir());
				// y actualizo el otro campo destinado a lo "Pendientes"
				ip.setCantidadPendienteDeRecibir(ip.getCantidad().subtract(
						ip.getCantidadPendienteDeRecibir()));
			} else {
				ip.setCantidadPendienteDeRecibir(ip.getCantidad());
			}
		}
	}

	/**
	 * Removes every discarded row through eliminarRowPA, which detaches its item and flags the
	 * order as modified.
	 */
	protected void eliminarDescartados() {
		for (ItemPedidoComprasGridRow itemPedidoRow : getItemsValorComprasView().getRowsPedidoActivo()) {
			if (itemPedidoRow.isDiscarded()) {
				eliminarRowPA(itemPedidoRow);
			}
		}
	}

	@Override
	public void guardarCambios(boolean lastPedido) {

		// In query mode nothing is saved and no message is shown.
		if (modoConsultaSinMensaje()) {
			return;
		}

		RCPUtils.imBusy(true);

		List<ItemValor> itemsAGuardar = new ArrayList<>();
		List<ItemPedidoComprasGridRow> rowsAGuardar = new ArrayList<>();
		Pedido pedido = null;
		PedidosBaseGridRow rowPedido = null;
		boolean guardarPedido = false;

		// lastPedido = true saves the pedido and item rows that were focused before a selection
		// change. false saves the current selection. The modified flags are cleared before the
		// save and set again if the save fails.
		if (lastPedido && lastPedidoSelectedRow != null
				&& lastPedidoSelectedRow.getValor() != null) {
			pedido = (Pedido) lastPedidoSelectedRow.getValor();
			rowPedido = lastPedidoSelectedRow;
			if (lastPedidoSelectedRow.isModificado()) {
				lastPedidoSelectedRow.setModificado(false);
				guardarPedido = true;
			}
		} else if (getPedidoView().getSelectedRow() != null) {
			pedido = getPedidoActivoSeleccionado();
			rowPedido = getPedidoView().getSelectedRow();
			if (getPedidoView().getSelectedRow().isModificado()) {
				getPedidoView().getSelectedRow().setModificado(false);
				guardarPedido = true;
			}
		}

		if (lastPedido && lastItemsSelectedRow != null) {
			for (ItemPedidoComprasGridRow row : lastItemsSelectedRow) {
				if (row.isModificado()) {
					itemsAGuardar.add(row.getItemValor());
					rowsAGuardar.add(row);
					row.setModificado(false);
				}
			}
		} else {
			for (ItemPedidoComprasGridRow row : getItemsValorComprasView().getItemPedidoComprasGrid().getGridRows()) {
				if (row.isModificado()) {
					itemsAGuardar.add(row.getItemValor());
					rowsAGuardar.add(row);
					row.setModificado(false);
				}
			}
		}

		// Any change recalculates the order's concept values and forces the order to be saved,
		// even when only items changed.
		if (pedido != null && (itemsAGuardar.size() > 0 || guardarPedido)) {
			getCoreManager().getConceptoManager().fillValoresConcepto(pedido);
			getCoreManager().getConceptoManager().recalcularValoresConcepto(pedido);
			guardarPedido = true;
		}

		boolean okSave = false;
		boolean fallo = false;

		// Items are saved before the pedido. The success notification appears only if no save
		// failed.
		if (itemsAGuardar.size() > 0) {
			try {
				// All changed items are saved in one call. A ValidationException flags their rows
				// as modified again so a later save retries them. The order save below is still
				// attempted.
				getCoreManager().getItemValorManager().save(itemsAGuardar);
				okSave = true;
			} catch (ValidationException e1) {
				e1.printStackTrace();
				for (ItemPedidoComprasGridRow row : rowsAGuardar) {
					row.setModificado(true);
				}
				fallo = true;
				RCPUtils.imBusy(false);
			}
		}

		if (guardarPedido) {
			try {
				getController().save(pedido);
				okSave = true;
			} catch (ValidationException e) {
				e.printStackTrace();
				if (rowPedido != null) {
					rowPedido.setModificado(true);
				}
				fallo = true;
				RCPUtils.imBusy(false);
			}
		}

		// Success is announced only when at least one save succeeded and none failed; any failure
		// shows a warning instead.
		if (okSave && !fallo) {
			NotifierDialog.notify("@@Confirmacion", "@@com.brinovik.ftpos.plugin.compras.pedidos.guardar", NotificationType.SUCCESS);
		}
		if (fallo) {
			OptionDialog.openWarning("Error", "Error al grabar el Pedido Activo");
		}

		RCPUtils.imBusy(false);
	}

	/**
	 * Numbers the rows 1..n in their sorted grid order and flags each as modified. With 3 rows the
	 * numbers are 1, 2 and 3. The numbers are stored by the next guardarCambios.
	 */
	private void actualizarNroOcurrencia() {
		short nroOcurrencia = 0;
		List<ItemPedidoComprasGridRow> rows = getItemsValorComprasView().getActiveGrid().getSortedGridRows();
		for (ItemPedidoComprasGridRow row : rows) {
			nroOcurrencia++;
			row.getItemValor().setNumeroOcurrencia(nroOcurrencia);
			row.setModificado(true);
		}
	}

	/**
	 * Resets the row's condition name, id, discounts and expected quantities, and those of its
	 * order detail. The detail must already exist.
	 */
	private void limpiarCondicion(ItemPedidoComprasGridRow row) {
		row.setCondicionesCompraId(null);
		row.setCondicionesCompra("");
		row.setCondicionCompra1(BigDecimal.ZERO);
		row.setCondicionCompra2(BigDecimal.ZERO);
		row.setCondicionCompra3(BigDecimal.ZERO);
		row.setCondicionCompra4(BigDecimal.ZERO);
		row.setCantidad1Esperado(BigDecimal.ZERO);
		row.setCantidad2Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCondicionProveedor(null);
		row.getItemValor().getItemValorPedido().setDescuento1Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento2Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento3Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento4Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCantidad1Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCantidad2Esperado(BigDecimal.ZERO);
	}

	@Override
	protected void addListenersGrillaItemsValorCompras(GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid) {
		
	}

}
