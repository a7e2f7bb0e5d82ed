/*
 * Turns a list of order item rows into search grid rows, one for each. Each row's item value is
 * wrapped first in a suggested-order row and then in a search row.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasSearchGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates data for a compras items grid.
 */
public class ItemRecibirPedidoEditAsyncProvider extends AsyncProvider<ItemPedidoComprasSearchGridRow> {

	private List<ItemPedidoComprasGridRow> list;
	
	public ItemRecibirPedidoEditAsyncProvider(List<ItemPedidoComprasSearchGridRow> item, IProductoManager manager, INodoManager nodoManager) {
	}

	/**
	 * This constructor stores the list that search walks; the manager arguments and the flag are
	 * not kept.
	 */
	public ItemRecibirPedidoEditAsyncProvider(List<ItemPedidoComprasGridRow> list, IProductoManager manager, INodoManager nodoManager, boolean b) {
		this.list = list;
	}
	
	public ItemRecibirPedidoEditAsyncProvider(List<PedidosBaseGridRow> list, IProductoManager manager, INodoManager nodoManager, int p) {
	}

	@Override
	protected IPaginableManager getManager() {
		return null;
	}
	
	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	}

	/**
	 * Every input row yields one output row in the same order, and the text filter is not applied
	 * here.
	 */
	@Override
	public List<ItemPedidoComprasSearchGridRow> search() {
		List<ItemPedidoComprasSearchGridRow> result = new ArrayList<ItemPedidoComprasSearchGridRow>();
		
		for (ItemPedidoComprasGridRow item : list) {
			result.add(toItemPedidoComprasSearchGridRow(item));
		}
		
		return result;
	}

	/**
	 * Only getItemValor is carried over; other fields of the source row do not reach the new row.
	 */
	private ItemPedidoComprasSearchGridRow toItemPedidoComprasSearchGridRow(ItemPedidoComprasGridRow item) {
		return new ItemPedidoComprasSearchGridRow(new ItemPedidoSugeridoGridRow(item.getItemValor()));
	}
}
