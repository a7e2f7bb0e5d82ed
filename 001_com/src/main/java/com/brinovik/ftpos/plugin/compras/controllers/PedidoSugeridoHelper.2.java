package com.brinovik.ftpos.plugin.compras.controllers;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.model.ComprasProductoSearchGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoFilterGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.CambioProveedorDialog;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoSearchDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoSugeridoFiltroSeleccionDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.compras.ItemCondicionProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Handles the suggested-order screen: adding products to per-provider orders, filtering their
 * items, and moving items to another provider by one of several criteria.
 */
public class PedidoSugeridoHelper extends AbstractComprasHelper {

	/**
	 * Orders currently loaded, one per provider. agregarDatos adds new orders to this same list,
	 * so it must be non-null before that method runs.
	 */
	private List<Valor> pedidosSugeridosSeleccionado;
	/**
	 * Short names of providers whose orders were touched. This is a list, so the same name can
	 * appear more than once.
	 */
	private final List<String> proveedoresMarcados = new ArrayList<String>(); 
	
	/**
	 * When set, selected and discarded flags are applied even to items already marked as edited.
	 */
	private boolean ignorarEditados;
	/**
	 * Set once filtering removes at least one item. Nothing here resets it.
	 */
	private boolean itemsfiltrados;
	
	public void agregarDatos(List<ComprasProductoSearchGridRow> datos, boolean marcaSM, boolean marcaDesc, IProgressMonitor monitor) {
	
		List<Valor> lstPS = this.pedidosSugeridosSeleccionado;
		final Iterator<ComprasProductoSearchGridRow> items = datos.iterator();
		List<Valor> paraMarcar = new ArrayList<Valor>();
		List<ItemValor> paraMarcarIV = new ArrayList<ItemValor>();
		
		List<ItemPedidoSugeridoGridRow> newRows = new ArrayList<ItemPedidoSugeridoGridRow>();
		// Ten rows taken from pedidos sugeridos give 10 * 2 + 7 = 27 units: one per row for the
		// favorite provider, one per row in the main loop, and seven fixed units. Only one fixed
		// unit is used in this method, after the reposición policies are loaded.
		final int unitsOfWork = (datos.size() * (ComprasProductoSearchDialog.fromPedidosSugeridos ? 2 : 1)) + 2 + 1 + 1 + 1 + 1 + 1;
		if (monitor != null) {
			monitor.beginTask("Recalculando información", unitsOfWork);
		}
		
		if (ComprasProductoSearchDialog.fromPedidosSugeridos) {
			List<Producto> productos = datos.stream()
					.map(row -> row.getProducto()).collect(Collectors.toList());
			if (monitor != null) {
				monitor.subTask("Obteniendo politicas de Reposición para " + productos.size() + " productos");
			}
			Nodo nodoSesion = getNodoSesion();
			// The reposición policies and forced providers are loaded first, and the favorite
			// provider is computed only after that. The main loop then matches each row by the
			// provider set here.
			getProductoManager().fillPoliticaReposicionYProvForzado(productos, nodoSesion);
			if (monitor != null) {
				monitor.worked(1);
				monitor.subTask("Calculando Proveedor Favorito para " + productos.size() + " productos");
			}
			
			datos.stream().forEach(row -> {
				Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavorito(row.getProducto(), nodoSesion, true);
				row.setProveedor(proveedorFavorito);
				if (monitor != null) {
					monitor.worked(1);
				}
				
			});
			
		}
		
		List<Producto> productos = new ArrayList<>();
		while (items.hasNext()) {
			ComprasProductoSearchGridRow item = items.next();
			Producto producto = item.getProducto();

			Valor pedidoSugerido = null;
			// There is no break, so if several orders share this provider, the last one in the
			// list is used. Every matching order still has its items initialized.
			for (Valor ps : lstPS) {
				Entidad provPedido = ps.getEntidad();
				// Every row must already have a provider, or this call fails with a
				// NullPointerException.
				if (item.getProveedor().equals(provPedido)) {
					pedidoSugerido = ps;
					this.getCoreManager().getItemValorManager().initialize(pedidoSugerido, pedidoSugerido.getItemsValor());
				}
			}

			// lstPS is the same list object as pedidosSugeridosSeleccionado, so a newly created
			// order is added to that field. Later rows for the same provider then reuse it instead
			// of creating another.
			if (pedidoSugerido == null) {
				pedidoSugerido = crearValor(null, item.getProveedor()); 
				lstPS.add(pedidoSugerido);
			}
			if (!paraMarcar.contains(pedidoSugerido)) {
				paraMarcar.add(pedidoSugerido);
			}
			
			
			ItemValor itemValor = this.getValorManager().addItemValor(pedidoSugerido);
			itemValor.setProducto(producto);
			itemValor.setCantidad(item.getCantidad());
			itemValor.updateItemValorPedido();

			
			paraMarcarIV.add(itemValor);
			
			ItemPedidoSugeridoGridRow row = new ItemPedidoSugeridoGridRow(itemValor);
			row.setProveedor(item.getProveedor());
			// Items already marked as edited keep their selected and discarded flags, unless
			// ignorarEditados is set.
			if (itemValor.getEditado() == null || !itemValor.getEditado() || this.ignorarEditados) {
				row.setSelected(marcaSM);
				row.setDiscarded(marcaDesc);	
			}
			row.setModificado(true);
			
			productos.add(producto);
			newRows.add(row);
			
			if (monitor != null) {
				monitor.worked(1);
			}
			
		}
		
		// Stocks are loaded once for all the new products after the loop. The pending stock is
		// then copied onto each new row.
		this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
		for (ItemPedidoSugeridoGridRow row : newRows) {
			row.setStockPendiente(row.getProducto().getStockPendiente());
		}
		
		List<ItemValor> newItemsValor = newRows.stream().map(row -> row.getItemValor()).collect(Collectors.toList());
		this.actualizarProveedorFavoritoYCondiciones(newItemsValor, false, monitor);

		this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().addGridRows(newRows);
		
		for (Valor valor : paraMarcar) {
			this.proveedoresMarcados.add(valor.getEntidad().getNombreCorto());
		}
		
		this.actualizarGrillas(monitor);
		
		this.getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
		this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();

		if (monitor != null) {
			monitor.done();
		}
		
	}

	public void openItemFilterDialog() {

		this.guardarCambios(false);
		this.actualizarPSBase();

		for (PedidoSugeridoBaseGridRow rowPedido : this.getPedidoView().getPedidosSugeridoBaseGridBuilder().getRows()) {
			rowPedido.setSelected(true);
			proveedoresMarcados.add(rowPedido.getProveedorPedido());
		}
		this.llenarGrillaPedidoSugerido();

		List<ItemPedidoSugeridoGridRow> miLista = new ArrayList<>();
		for (ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView().getRowsReposicionSugerida()) {
			miLista.add(ivRow);
		}
		ItemPedidoSugeridoFiltroSeleccionDialog dialog = new ItemPedidoSugeridoFiltroSeleccionDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, this.getProductoManager(),
				this.getNodoManager(), miLista, this.getGrupoManager());

		List<ItemPedidoSugeridoFilterGridRow> lista = dialog.myShow();
		// The earlier save, selection of every order and proveedoresMarcados entries have already
		// happened, so cancelling does not undo them.
		if (dialog.getReturnCode() == Dialog.CANCEL) {
			return;
		}

		// Rows the dialog returned become selected. Rows it did not return are only deselected in
		// selection mode, and removed from the grid in filter mode.
		List<ItemPedidoSugeridoGridRow> aFiltrar = new ArrayList<ItemPedidoSugeridoGridRow>();
		for (ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView().getRowsReposicionSugerida()) {
			boolean existe = false;
			for (ItemPedidoSugeridoFilterGridRow ivFiltro : lista) {
				if (ivRow.getId().equals(ivFiltro.getId())) {
					existe = true;
					break;
				}
			}
			if (!existe) {
				if (!dialog.isFiltro()) {
					ivRow.setSelected(false);
					continue;
				}
				aFiltrar.add(ivRow);
			} else {
				ivRow.setSelected(true);
			}
		}
		if (aFiltrar.size() > 0) {
			this.itemsfiltrados = true;	
		}
		this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeGridRows(aFiltrar);
		this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();

		List<PedidoSugeridoBaseGridRow> pedidosAFiltrar = new ArrayList<PedidoSugeridoBaseGridRow>();
		// Orders are matched to the remaining items by provider id. An order with no item left
		// after filtering is removed from the upper grid.
		for (PedidoSugeridoBaseGridRow rowPedido : this.getPedidoView().getPedidosSugeridoBaseGridBuilder().getRows()) {
			boolean tieneItems = false;
			for (Object gridRow : this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getGridRows()) {
				ItemPedidoSugeridoGridRow rowItem = (ItemPedidoSugeridoGridRow) gridRow;
				if (rowItem.getProveedor().getId().equals(rowPedido.getProveedor().getId())) {
					tieneItems = true;
				}
			}
			if (!tieneItems) {
				pedidosAFiltrar.add(rowPedido);
			}

		}
		this.getPedidoView().getPedidosSugeridoBaseGridBuilder().removeGridRows(pedidosAFiltrar);
		this.getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();

		// Totals are cleared first and then rebuilt from the first remaining row. If the grid is
		// now empty, they stay cleared.
		this.getTotalesComprasView().clearActiveGrid();
		if (!this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRows().isEmpty()) {
			this.actualizarTotalesComprasView((ItemPedidoSugeridoGridRow) this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRow(0));
		}
		
	}

	public void cambiarProveedorDialog() {

		Runnable runnable = new Runnable() {
			public void run() {
				final CambioProveedorDialog cpd 
					= new CambioProveedorDialog(getProveedorManager(), getNodoManager(), 
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Cambio de Proveedor", "Seleccione un Criterio");
			cpd.show();
			// A null option means no criterion was chosen, and unknown codes are ignored. In both
			// cases the grid is still refreshed.
			if (cpd.getOpcionCriterio() != null) {
				if ("MO".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorMejorOferta();
				} else if ("MP".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorMejorPrecio(false);
				} else if ("MPH".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorMejorPrecio(true);
				} else if ("P".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorPrioridad();
				} else if ("F".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorForzado(cpd.getIdProveedor());
				} else if ("FPC".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorForzadoConPrecioDeCosto(cpd.getIdProveedor());
				} else if ("SEP".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorStockEnProveedor(cpd.getIdProveedor());
				}
				
			}
			getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
			}
		};
		BusyIndicator.showWhile(Display.getCurrent(), runnable);
		
	}
	
	
	/**
	 * Returns the selected rows, or every row when none is selected. It is called once per
	 * operation, so a later change in selection affects only later calls.
	 */
	private List<ItemPedidoSugeridoGridRow> getItemsACambiarProveedor() {
		List<ItemPedidoSugeridoGridRow> seleccionados = new ArrayList<>();
		List<ItemPedidoSugeridoGridRow> todos = new ArrayList<>();
		for (ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView().getRowsReposicionSugerida()) {
			if (ivRow.isSelected()) {
				seleccionados.add(ivRow);
			}
			todos.add(ivRow);
		}
		if (seleccionados.size() > 0) {
			todos.clear();
			todos = null;
			return seleccionados;
		} else {
			seleccionados.clear();
			seleccionados = null;
			return todos;
		}
	}

	public void cambiarProveedorMejorOferta() {
		logger.debug("cambiarProveedorMejorOferta()");
		for (ItemPedidoSugeridoGridRow item: getItemsACambiarProveedor()) {
			ItemCondicionProveedor icpProveedorMejorOferta = HelperListaPrecioProveedor.findCondicionMejorOferta(item.getProducto(), getNodoSesion());
			Entidad proveedorMejorOferta = icpProveedorMejorOferta.getProveedor();
			
			BigDecimal precioConPorcentajeOfertaAplicado = icpProveedorMejorOferta.getNodoOferta().getPrecioConPorcentajeOfertaAplicado();
				
			// When the best offer has no provider, or it is already the item's provider, the row
			// is left as it is. The condition returned by the finder is used without a null check.
			if ((proveedorMejorOferta != null ) && !proveedorMejorOferta.equals(item.getItemValor().getValor().getEntidad())) {
				cambiarProveedorYActualizarCondiciones(item.getItemValor(), proveedorMejorOferta);
				item.setCosto(precioConPorcentajeOfertaAplicado);
				// The base price is read after the provider change, so it is the cost of the new
				// condition.
				item.setPrecioBase(item.getItemValor().getPrecioCosto());
				item.setModificado(true);
				proveedoresMarcados.add(proveedorMejorOferta.getNombreCorto());
				if (logger.isDebugEnabled()) {
					logger.debug(item.getNombreProducto() + " --> ProveedorSeleccionado: " + proveedorMejorOferta.getNombre());
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(item.getNombreProducto() + " --> Sin Cambio de Proveedor");
				}
			}
		}
		// Unlike the other criteria, this one marks the order as edited and calls
		// actualizarGrillas instead of grabarCambiosPedidoSugerido and actualizarGrillasSinBD.
		this.setPedidoSugeridoEditado(true);
		this.actualizarGrillas();
		
			
	}

	public void cambiarProveedorMejorPrecio(Boolean soloProveedoresHabilitados) {
		logger.debug("cambiarProveedorMejorPrecio()");
		
		//fill Stock actual y pendiente
		List<Producto> productos = obtenerProductosGrilla(getItemsACambiarProveedor());
		this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
			
		
		for (ItemPedidoSugeridoGridRow item: getItemsACambiarProveedor()) {
			ItemCondicionProveedor icpProveedorMejorPrecio = HelperListaPrecioProveedor.findCondicionMejorPrecio(item.getProducto(), getNodoSesion(), soloProveedoresHabilitados);
			Entidad proveedorMejorPrecio = icpProveedorMejorPrecio.getProveedor();
			icpProveedorMejorPrecio.getPrecioCompra();
			if ((proveedorMejorPrecio != null ) && !proveedorMejorPrecio.equals(item.getItemValor().getValor().getEntidad())) {
				cambiarProveedorYActualizarCondiciones(item.getItemValor(), proveedorMejorPrecio);
				item.getItemValor().setEditado(true);
				item.setStockPendiente(item.getProducto().getStockPendiente());

				item.setModificado(true);
				proveedoresMarcados.add(proveedorMejorPrecio.getNombreCorto());
				if (logger.isDebugEnabled()) {
					logger.debug(item.getNombreProducto() + " --> ProveedorSeleccionado: " + proveedorMejorPrecio.getNombre());
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(item.getNombreProducto() + " --> Sin Cambio de Proveedor");
				}
			}
		}
		grabarCambiosPedidoSugerido();
		this.actualizarGrillasSinBD();
	}

	public void cambiarProveedorPrioridad() {
		logger.info("cambiarProveedorPrioridad()");
		for (ItemPedidoSugeridoGridRow item: getItemsACambiarProveedor()) {
			// The manual-condition flag is reset before recomputing, so the item returns to the
			// favorite-provider rule.
			if (item.getItemValor().getItemValorPedido() != null) {
				item.getItemValor().getItemValorPedido().setCondicionManual(false);
			}
			this.actualizarProveedorFavoritoYCondiciones(item.getItemValor());
			item.getItemValor().setEditado(true);
			item.setModificado(true);
			// The name is read after the recompute, so it is the provider the item ended up with.
			proveedoresMarcados.add(item.getItemValor().getValor().getEntidad().getNombreCorto());
		}
		grabarCambiosPedidoSugerido();
		this.actualizarGrillasSinBD();
	}
	
	public void cambiarProveedorForzado(Long idProveedor) {
		logger.info("cambiarProveedorForzado( " + idProveedor + " )");
		
		List<ItemPedidoSugeridoGridRow> items = getItemsACambiarProveedor();
		Entidad provElegido = (Entidad) getProveedorManager().findById(idProveedor);	
		// With no rows or an unknown provider id, nothing is changed, but the save and refresh
		// below still run.
		if (items.size() > 0 && provElegido != null) {
			List<Producto> productos = obtenerProductosGrilla(items);
			this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
			
			for (ItemPedidoSugeridoGridRow ivRow : items) {
				if (!provElegido.equals(ivRow.getItemValor().getValor().getEntidad())) {
					cambiarProveedorYActualizarCondiciones(ivRow.getItemValor(), provElegido);
					ivRow.getItemValor().setEditado(true);
					ivRow.setStockPendiente(ivRow.getProducto().getStockPendiente());
					ivRow.setModificado(true);
				}
			}
			
			// The provider is recorded even when every row already belonged to it.
			proveedoresMarcados.add(provElegido.getNombreCorto());
			
		}
		grabarCambiosPedidoSugerido();
		this.actualizarGrillasSinBD();
	}
	
	private List<Producto> obtenerProductosGrilla(List<ItemPedidoSugeridoGridRow> items) {
		List<Producto> productos = new ArrayList<>();
		for (ItemPedidoSugeridoGridRow row : items) {
			productos.add(row.getProducto());
		}
		return productos;
	}
	
	public void cambiarProveedorForzadoConPrecioDeCosto(Long idProveedor) {
		logger.info("cambiarProveedorForzadoConPrecioDeCosto ( " + idProveedor + " )");
		Entidad provElegido = (Entidad) getProveedorManager().findById(idProveedor);
		
		List<ItemPedidoSugeridoGridRow> items = getItemsACambiarProveedor();
		if (provElegido != null && items.size() > 0) {

			List<Producto> productos = obtenerProductosGrilla(items);
			this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
			
			for (ItemPedidoSugeridoGridRow ivRow : items) {
				if (!provElegido.equals(ivRow.getItemValor().getValor().getEntidad())) {
					ItemCondicionProveedor icp = getNodoGrupoListaProveedorManager()
							.findByProveedorProducto(provElegido, ivRow.getItemValor().getProducto(), this.getNodoSesion());
					
					// A row moves only when the chosen provider's list uses a cost purchase policy
					// and has a positive cost price. Otherwise the row keeps its current provider
					// without notice.
					if (icp != null && icp.getNodoGrupoListaProveedor().getPoliticaCompra() != null
							&& icp.getNodoGrupoListaProveedor().isPoliticaCompraCosto()) {
						ItemListaPrecio ilp = icp.getItemListaPrecio();
						if (ilp != null && ilp.getPrecioCosto() != null) {
							if (ilp.getPrecioCosto().compareTo(BigDecimal.ZERO) <= 0) {
								continue;
							}
							cambiarProveedorYActualizarCondiciones(ivRow.getItemValor(), provElegido);
							ivRow.getItemValor().setEditado(true);
							ivRow.setStockPendiente(ivRow.getProducto().getStockPendiente());

							ivRow.setModificado(true);
						}
					}
				}
			}
			proveedoresMarcados.add(provElegido.getNombreCorto());	
			
		}
		grabarCambiosPedidoSugerido();
		this.actualizarGrillasSinBD();
	}

	
	/**
	 * The target is always the first condition returned, with price-less rules discarded. Returns
	 * false only when no condition is found.
	 */
	public boolean cambiarSiguienteProveedorPrioridad(ItemPedidoSugeridoGridRow item, Entidad proveedor) {
		logger.debug("cambiarProveedorMejorPrecio()");

			
		boolean descartaReglasSinPrecio = true;
		List<ItemCondicionProveedor> list = getNodoGrupoListaProveedorManager()
				.findAllByProductoOneByProveedor(item.getProducto(), getNodoSesion(), descartaReglasSinPrecio);
		Entidad proveedorSeleccionado = null;
		boolean encontro = Boolean.FALSE;
		for (int i = 0; i < list.size(); i++) {
			ItemCondicionProveedor icp = list.get(i);
			if (i == 0) {
				proveedorSeleccionado = icp.getProveedor();
			}

			if (encontro) {
				proveedor = icp.getProveedor();
				break;
			} else if (icp.getProveedor().getId().equals(item.getProveedor().getId())) {
				encontro = Boolean.TRUE;
			}
		}
		if (proveedorSeleccionado != null) {
			cambiarProveedorYActualizarCondiciones(item.getItemValor(), proveedorSeleccionado);
			item.getItemValor().setEditado(true);
			item.setModificado(true);
			proveedoresMarcados.add(proveedorSeleccionado.getNombreCorto());
			if (logger.isDebugEnabled()) {
				logger.debug(item.getNombreProducto() + " --> ProveedorSeleccionado: " + proveedorSeleccionado.getNombre());
			}
			return true;
		} else {

			if (logger.isDebugEnabled()) {
				logger.debug(item.getNombreProducto() + " --> Sin Cambio de Proveedor");
			}
			return false;
		}

	}

}
