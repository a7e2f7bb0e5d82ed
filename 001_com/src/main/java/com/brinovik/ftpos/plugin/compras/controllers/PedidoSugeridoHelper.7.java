package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.util.Profiler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helper for the suggested purchase orders: updates supplier, costs, conditions and
 * stock of items, and keeps the base orders grid and the item grids in sync.
 */
public class PedidoSugeridoHelper extends AbstractComprasHelper {

	private boolean pedidoSugeridoBloqueado;

	private List<Valor> pedidosSugeridosSeleccionado;
	private boolean bInicio = false;
	private final List<String> proveedoresMarcados = new ArrayList<>();

	private boolean ignorarEditados;

	private ItemValor cambiarProveedorDeItem(ItemValor iv, Entidad proveedor) {
		Boolean reasignar = false;
		// The first selected order whose entity id matches the supplier receives the item. If none
		// matches, a new order for that supplier is created and appended to the selection.
		for(Valor pedidos:pedidosSugeridosSeleccionado){
			if(pedidos.getEntidad().getId().equals(proveedor.getId())){
				pedidos.addItemValor(iv);
				reasignar = true;
				break;
			}
		}
		if(!reasignar){
			Valor nuevaCompra = crearValor(null, proveedor);
			iv.getValor().getItemsValor().remove(iv);
			nuevaCompra.addItemValor(iv);
			pedidosSugeridosSeleccionado.add(nuevaCompra);
		}
		return iv;
	}
	/**
	 * Single-item form that ignores pending stock and reports no progress.
	 */
	private ItemValor actualizarProveedorFavoritoYCondiciones(ItemValor itemValor) {
		actualizarProveedorFavoritoYCondiciones(Arrays.asList(itemValor), false, null);
		return itemValor;
	}
	/**
	 * With a monitor only stock is filled, and one unit of work is reported. Without a monitor a
	 * single call also fills the nearest replenishment node, price list items and groups.
	 */
	private void actualizarStock(List<ItemValor> itemsValor, boolean usarStockPendiente, IProgressMonitor monitor) {
		logger.debug(new StringBuilder("actualizarStock(").append(itemsValor.size()).append(" x ItemValor").toString());
		Nodo nodoSesion = getNodoSesion();
		List<Producto> productos = getProductos(itemsValor);
		List<Short> depositosVisibles = getProductoManager().getDepositoManager().
				findCodigosDepositosVisibles(nodoSesion);
		if(monitor != null){
			monitor.subTask(new StringBuilder("Obteniendo Stock de ").
					append(productos.size()).append(" productos...").toString());
			String task = Profiler.start(new StringBuilder("Obtener Stock de ").
					append(productos.size()).append(" productos").toString());
			ProductoResultado resultado = ProductoResultado.crear().conStock(depositosVisibles);
			getProductoManager().fillProductos(nodoSesion, productos, resultado);
			Profiler.endLog(task, true);
			monitor.worked(1);
		}else{
			String task = Profiler.start(new StringBuilder("Obtener Stock, Nodo por Producto, " +
					"Lista de Precios,Grupos, Nodo por Producto Reposición Más Cercano de ").
					append(productos.size()).append(" productos").toString());
			ProductoResultado resultado = ProductoResultado.crear().conStock(depositosVisibles).
					conNxProductoMasCercano().conItemListaPrecio().conGrupos();
			getProductoManager().fillProductos(nodoSesion, productos, resultado);
			Profiler.endLog(task, true);
		}
	}
	/**
	 * With a monitor, stock, price lists and groups are filled in separate steps that report five
	 * units of work in total. Without a monitor they are filled in one call.
	 */
	private void actualizarProveedorFavoritoYCondiciones(List<ItemValor> itemsValor, boolean usarStockPendiente, IProgressMonitor monitor) {
		logger.debug(new StringBuilder("actualizarProveedorFavoritoYCondiciones(").append(itemsValor.size()).append(" x ItemValor").toString());

		Nodo nodoSesion = getNodoSesion();
		List<Producto> productos = getProductos(itemsValor);
		List<Short> depositos = getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSesion);
		if(monitor != null){
			monitor.subTask(new StringBuilder("Obteniendo Stock de ").
					append(productos.size()).append(" productos...").toString());
			String task = Profiler.start(new StringBuilder("Obtener Stock de ").
					append(productos.size()).append(" productos").toString());
			ProductoResultado resultado = ProductoResultado.crear().conStock(depositos);
			getProductoManager().fillProductos(nodoSesion, productos, resultado);
			Profiler.endLog(task, true);
			monitor.worked(1);

			monitor.subTask(new StringBuilder("Obteniendo Nodo por Producto de ").
					append(productos.size()).append(" productos...").toString());
			task = Profiler.start(new StringBuilder("Obtener Nodo por Producto de ").
					append(productos.size()).append(" productos").toString());
			Profiler.endLog(task, true);
			monitor.worked(1);

			monitor.subTask(new StringBuilder("Obteniendo Lista de Precios de ").
					append(productos.size()).append(" productos...").toString());
			task = Profiler.start(new StringBuilder("Obtener Lista de Precio de ").
					append(productos.size()).append(" productos").toString());
			getProductoManager().fillItemsListaPrecio(productos);
			Profiler.endLog(task, true);
			monitor.worked(1);

			monitor.subTask(new StringBuilder("Obteniendo Grupos de ").
					append(productos.size()).append(" productos...").toString());
			task = Profiler.start(new StringBuilder("Obtener Grupos de ").
					append(productos.size()).append(" productos").toString());
			getProductoManager().fillGrupos(productos, nodoSesion);
			Profiler.endLog(task, true);
			monitor.worked(1);

		}else{
			String task = Profiler.start(new StringBuilder("Obtener Stock, Nodo por Producto, " +
					"Lista de Precios,Grupos, Nodo por Producto Reposición Más Cercano de ").
					append(productos.size()).append(" productos").toString());
			ProductoResultado resultado = ProductoResultado.crear().conStock(depositos).
					conNxProductoMasCercano().conItemListaPrecio().
					conGrupos();
			getProductoManager().fillProductos(nodoSesion, productos, resultado);
			Profiler.endLog(task, true);
		}

		if(monitor != null){
			monitor.subTask(new StringBuilder("Actualizando proveedor favorito, costos y condiciones de compras de ").
					append(itemsValor.size()).append(" ítems...").toString());
		}
		// Each phase time is summed over all items and recorded once. For example, three items
		// taking 10, 20 and 30 ms give 60 ms.
		long timeProvFavorito = 0, timeCostosCond = 0,
				timeCantCritRep = 0, time;
		for(ItemValor iv: itemsValor){

			time = System.currentTimeMillis();
			//Buscar el proveedor favorito
			Entidad proveedor = HelperListaPrecioProveedor.getProveedorFavorito(iv.getProducto(), nodoSesion, true);
			timeProvFavorito += (System.currentTimeMillis() - time);

			// An order without an entity takes the favourite supplier. An order whose entity
			// differs by id has the item moved to the favourite supplier's order.
			if(iv.getValor().getEntidad() == null){
				iv.getValor().setEntidad(proveedor);
			}else if(!proveedor.getId().equals(iv.getValor().getEntidad().getId())){
				cambiarProveedorDeItem(iv, proveedor);
			}

			// Costs and conditions are recomputed after the supplier step, so they apply to the
			// order the item now belongs to.
			time = System.currentTimeMillis();
			//actualizar costos y condiciones
			getController().actualizarCostoYCondicionesDeCompra(iv);
			timeCostosCond += (System.currentTimeMillis() - time);

			time = System.currentTimeMillis();
			//obtener cantidad x criterio de reposición
			obtenerCantidadesPorCriterioReposicion(iv, usarStockPendiente);
			timeCantCritRep += (System.currentTimeMillis() - time);

		}
		Profiler.setearAcumulado(new StringBuilder("Obtener Proveedor Favorito ").
				append(itemsValor.size()).append(" productos").toString(), timeProvFavorito);
		Profiler.setearAcumulado(new StringBuilder("Actualizar costos y condiciones ").
				append(itemsValor.size()).append(" productos").toString(), timeCostosCond);
		Profiler.setearAcumulado(new StringBuilder("Obtener cantidades por criterio de reposición ").
				append(itemsValor.size()).append(" productos").toString(), timeCantCritRep);

		if(monitor != null){
			monitor.worked(1);
		}
	}
	private ItemValor cambiarProveedorYActualizarCondiciones(ItemValor iv, Entidad proveedor){
		//Cambiar al proveedor
		iv = cambiarProveedorDeItem(iv, proveedor);
		//Si se cambio de proveedor, se actualizan las condiciones tambien
		Nodo nodoSession = getNodoSesion();
		ProductoResultado resultado = ProductoResultado.crear().conItemListaPrecio();
		getProductoManager().fillProductos(nodoSession, Arrays.asList(iv.getProducto()), resultado);
		if(iv.getItemValorPedido()!=null)
			iv.getItemValorPedido().setCondicionManual(false);
		iv = getController().actualizarCostoYCondicionesDeCompra(iv);
		return iv;
	}

	public void actualizarPedidoSugerido(IProgressMonitor monitor, boolean usarStockPendiente){
		if(pedidosSugeridosSeleccionado == null)
			pedidosSugeridosSeleccionado = getPedidoSugeridoManager().getPedidosSugeridosInicializandoItems();

		// Cached stock is cleared for every selected order's products, so the fills below load
		// fresh values.
		pedidosSugeridosSeleccionado.stream()
			.forEach(p-> getProductoManager().cleanStock(getProductos(p.getItemsValor())));

		List<Valor> paraActualizar = new ArrayList<Valor>();
		List<ItemValor> itemsModificados = new ArrayList<>();
		List<ItemValor> paraActualizarIV = new ArrayList<>();
		List<ItemValor> paraActualizarStock = new ArrayList<>();
		paraActualizar.addAll(pedidosSugeridosSeleccionado);
		for(Valor ps:paraActualizar){
			List<ItemValor> paraActualizarRentabilidad = new ArrayList<ItemValor>();
			for(ItemValor iv: ps.getItemsValor()){
				ItemValor ivModif = null;
				// isNotTrue(null) is true, so only an explicit TRUE for editado counts as edited.
				// Edited items get only a stock refresh unless ignorarEditados is set. In both
				// branches an item whose condicionManual is TRUE is left out of the update.
				if(!BooleanUtils.isNotTrue(iv.getEditado()) && !ignorarEditados){
					//si fue editado y no se ignoran los editados, solo se actualiza el stock
					//no actualizarlo si se pidio explicitamente no hacerlo
					if(iv.getItemValorPedido() == null ||
							iv.getItemValorPedido().getCondicionManual() == null ||
									!iv.getItemValorPedido().getCondicionManual())
						paraActualizarStock.add(iv);
				}else{
					//agregar a la lista de proveedor favorito y condicion
					//no actualizarlo si se pidio explicitamente no hacerlo
					if(iv.getItemValorPedido() == null ||
							iv.getItemValorPedido().getCondicionManual() == null ||
									!iv.getItemValorPedido().getCondicionManual())
						paraActualizarIV.add(iv);
					// Every non-edited item counts as modified and is saved, even when its manual
					// condition keeps it out of the supplier and conditions update.
					if(ivModif == null)
						ivModif = iv;
				}
				if(iv.getRentabilidad() == null){
					paraActualizarRentabilidad.add(iv);
					if(ivModif == null)
						ivModif = iv;
				}
				if(ivModif!=null)
					itemsModificados.add(ivModif);
			}
			// Rentability is recalculated in one batch per order, only for items that have none.
			if(!paraActualizarRentabilidad.isEmpty()){
				String task = Profiler.start(new StringBuilder("Actualizar rentabilidad de ").
						append(paraActualizarRentabilidad.size()).append(" productos").toString());
				getController().actualizarRentabilidad(paraActualizarRentabilidad);
				Profiler.endLog(task, true);
				paraActualizarRentabilidad.clear();
			}
		}
		// Supplier and conditions are updated only after the loop over orders, because
		// cambiarProveedorDeItem removes items from an order's item set and appends orders to
		// pedidosSugeridosSeleccionado; doing that inside the loop would change those collections
		// while they are being iterated.
		if(!paraActualizarIV.isEmpty())
			actualizarProveedorFavoritoYCondiciones(paraActualizarIV, usarStockPendiente, monitor);
		if(!paraActualizarStock.isEmpty())
			actualizarStock(paraActualizarStock, usarStockPendiente, monitor);

		// Items may have moved to another or a new order by now, so each modified item is attached
		// to the order that holds it after the update. Each order is listed once, and only those
		// orders are saved.
		List<Valor> valoresModificados = new ArrayList<>();
		for (Valor valor : pedidosSugeridosSeleccionado) {

			for (ItemValor itemValor : valor.getItemsValor()) {
				if (itemsModificados.contains(itemValor)) {
					valor.addObjetoAdicional(itemValor);
					if(!valoresModificados.contains(valor))
						valoresModificados.add(valor);
				}
			}
		}

		//grabar
		if(valoresModificados.size() > 0){
			if(monitor != null)
				monitor.subTask(new StringBuilder("Guardando ").
						append(itemsModificados.size()).append(" ítems actualizados").toString());
			String task = Profiler.start(new StringBuilder("Guardar ").
					append(itemsModificados.size()).append(" ítems actualizados").toString());
			grabarPedidosSugeridos(valoresModificados, false);
			Profiler.endLog(task, true);
			if(monitor != null)
				monitor.worked(1);
		}

		// The suggested order is marked as used only when it is not locked. Grids are refreshed
		// here only during start.
		if(!pedidoSugeridoBloqueado){
			setPedidoSugeridoUtilizado(true);
		}

		if(bInicio){
			actualizarGrillas(monitor);
		}

	}

	/**
	 * Remembers the selected supplier names before setRows replaces the rows, so the selection can
	 * be restored afterwards. Only orders with at least one item get a row.
	 */
	protected void actualizarPSBase(){//Se usa luego de actualizarPedidoSugerido
		List<String> proveedoresMarcadosInicio = new ArrayList();
		if(pedidosSugeridosSeleccionado == null){
			pedidosSugeridosSeleccionado = getPedidoSugeridoManager().getPedidosSugeridosInicializandoItems();
		}
		if(!bInicio){
			for (PedidoSugeridoBaseGridRow cgr : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
				if(cgr.isSelected())
					proveedoresMarcadosInicio.add(cgr.getProveedorPedido());
			}
		}
		List<PedidoSugeridoBaseGridRow> myRows = new ArrayList<PedidoSugeridoBaseGridRow>();
		PedidoSugeridoBaseGridRow nextRow = null;
		for(Valor ps:pedidosSugeridosSeleccionado){
			if (ps.getItemsValor().size()>0) {
				if (!ps.getItemsValor().isEmpty()){
					nextRow = getController().getRow(ps, ps.getEntidad());
					myRows.add(nextRow);
				}
			}
		}
		setRows(myRows);
		// On start every row is selected, and the remembered selection is not used.
		if(bInicio){
			for (PedidoSugeridoBaseGridRow cgr : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows())
				cgr.setSelected(true);
			return;
		}
		if((proveedoresMarcadosInicio!=null) && (!proveedoresMarcadosInicio.isEmpty())){
			// Each remembered supplier name selects the first row with that name, compared
			// case-insensitively, that is not yet selected. For example, two remembered "X"
			// entries reselect two separate "X" rows.
			for (String prov: proveedoresMarcadosInicio) {
				for (PedidoSugeridoBaseGridRow cgr : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
					if(prov.equalsIgnoreCase(cgr.getProveedorPedido())){
						if(cgr.isSelected())
							continue;
						cgr.setSelected(true);
						break;
					}
				}
			}
			proveedoresMarcados.clear();
		}
	}

	private void recargarGrillas(){
		actualizarPedidoSugerido(null, Parametro.getManagerInstance().tenerCuentaStockPendiente());
		actualizarGrillas();
	}

	protected void actualizarGrillas(){
		actualizarGrillas(null);
	}

	/**
	 * The current rows are captured before the rebuild, so that completarMarcasGrilla can restore
	 * their marks onto the new rows.
	 */
	protected void actualizarGrillas(IProgressMonitor monitor){
		List<ItemPedidoSugeridoGridRow> itemsBefore = getItemsValorComprasView().getRowsReposicionSugerida();
		List<PedidoSugeridoBaseGridRow> pedidosBefore = getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows();

		actualizarPSBase();
		llenarGrillaPedidoSugerido(monitor);
		completarMarcasGrilla(pedidosBefore, itemsBefore);

		getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
		GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> itemPedidoSugeridoComprasGrid = getItemsValorComprasView().
				getItemPedidoSugeridoComprasGrid();

		List<ItemPedidoSugeridoGridRow> allRows = getItemsValorComprasView().
				getRowsReposicionSugerida();
		// Products are loaded first so that each row's pending stock can be copied from its
		// product.
		obtenerProductosGrilla(allRows);
		for(ItemPedidoSugeridoGridRow row: allRows){
			row.setStockPendiente(row.getProducto().getStockPendiente());
		}
		itemPedidoSugeridoComprasGrid.refresh();
		itemPedidoSugeridoComprasGrid.forceFocus();
		getTotalesComprasView().clearActiveGrid();

		//Actualizar totales
		if(itemPedidoSugeridoComprasGrid.rowCount() > 0){
			actualizarTotalesComprasView(
					(ItemPedidoSugeridoGridRow)itemPedidoSugeridoComprasGrid.getRow(0));
		}
	}
	/**
	 * Rebuilds the item rows of the marked orders from the orders in memory, without recalculating
	 * or saving.
	 */
	protected void actualizarGrillasSinBD(){
		List<ItemPedidoSugeridoGridRow> items = new ArrayList<>();
		List<ItemPedidoSugeridoGridRow> itemsBefore = getItemsValorComprasView().getRowsReposicionSugerida();
		List<PedidoSugeridoBaseGridRow> pedidosBefore = getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows();

		actualizarPSBase();

		for(Valor pedido:getPedidosMarcados()){
			Set<? extends ItemValor> itemsValor = pedido.getItemsValor();
			List<ItemPedidoSugeridoGridRow> rcList = new ArrayList<>();
				for (ItemValor iv : itemsValor) {
					ItemPedidoSugeridoGridRow row = armarItemGridRow(getNodoSesion(), iv);
					rcList.add(row);
				}
			items.addAll(getItems2(pedido));
		}
		getController().ordenarItemsPorNombre(items);
		getItemsValorComprasView().mergeRowsReposicionSugerida(items, true);
		completarMarcasGrilla(pedidosBefore, itemsBefore);

		getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
		GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> itemPedidoSugeridoComprasGrid = getItemsValorComprasView().
				getItemPedidoSugeridoComprasGrid();

		itemPedidoSugeridoComprasGrid.refresh();
		itemPedidoSugeridoComprasGrid.forceFocus();

		//Actualizar totales
		getTotalesComprasView().clearActiveGrid();
		if (itemPedidoSugeridoComprasGrid.rowCount() > 0) {
			ItemPedidoSugeridoGridRow pedidoRow = (ItemPedidoSugeridoGridRow) itemPedidoSugeridoComprasGrid.getRow(0);
			actualizarTotalesComprasView(pedidoRow);
		}
	}
	/**
	 * A null order yields an empty list.
	 */
	private List<ItemPedidoSugeridoGridRow> getItems2(Valor pedidoSugerido){
		List<ItemPedidoSugeridoGridRow> rcList = new ArrayList<>();
		Set<? extends ItemValor> itemsValor;
		if(pedidoSugerido!=null){
			itemsValor = pedidoSugerido.getItemsValor();
			for (ItemValor iv : itemsValor) {
				rcList.add(armarItemGridRow(getNodoSesion(), iv));//TODO: porque no crear una estructura que mapee ItemValor->ItemPedidoSugeridoGridRow y restringir su agregado al mismo
			}
		}
		return rcList;
	}
	/**
	 * Rows are matched to the previous rows by Valor or ItemValor equality. Order rows keep the
	 * last match's modified flag. Item rows copy modified, selected and discarded from the first
	 * match. Rows with no previous match keep their defaults.
	 */
	private void completarMarcasGrilla(List<PedidoSugeridoBaseGridRow> pedidosBefore,
							List<ItemPedidoSugeridoGridRow> itemsBefore) {
		//Marcas
		for (PedidoSugeridoBaseGridRow pedidoRow:getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
			for(PedidoSugeridoBaseGridRow ped:pedidosBefore){
				if(pedidoRow.getValor().equals(ped.getValor()))
					pedidoRow.setModificado(ped.isModificado());
			}
		}
		for (ItemPedidoSugeridoGridRow itemRow:getItemsValorComprasView().getRowsReposicionSugerida()){
			for(ItemPedidoSugeridoGridRow item:itemsBefore){
				if(item.getItemValor().equals(itemRow.getItemValor())){
					itemRow.setModificado(item.isModificado());
					itemRow.setSelected(item.isSelected());
					itemRow.setDiscarded(item.isDiscarded());
					break;
				}
			}
		}
	}
}
