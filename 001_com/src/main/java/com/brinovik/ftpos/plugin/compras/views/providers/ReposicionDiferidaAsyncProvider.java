/*
 * Builds deferred replenishment grid rows from the Valor documents returned by the suggested-order
 * manager, one row per item of each Valor. The value manager is given each Valor and its item
 * collection before those items are read. The finished rows are sorted by product name before
 * being returned.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.compras.manager.IPedidoSugeridoManager;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoDiferidoGridRow;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReposicionDiferidaAsyncProvider extends AsyncProvider<ItemPedidoDiferidoGridRow> {

	private final IPedidoSugeridoManager pedidoSugeridoManager;
	private final IValorManager valorManager;
	private final IProveedorManager proveedorManager;

	public ReposicionDiferidaAsyncProvider(IPedidoSugeridoManager pedidoSugeridoManager, IValorManager valorManager, IProveedorManager proveedorManager) {

		this.pedidoSugeridoManager = pedidoSugeridoManager;
		this.valorManager = valorManager;
		this.proveedorManager = proveedorManager;
	}

	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	}

	@Override
	public List<ItemPedidoDiferidoGridRow> search() {
		List<ItemPedidoDiferidoGridRow> result = new ArrayList<ItemPedidoDiferidoGridRow>();
		
		for (Valor valor : pedidoSugeridoManager.getPedidoDiferido()) {
		
			valorManager.initialize(valor, valor.getItemsValor());
			for (ItemValor iv : valor.getItemsValor()) {
				
				ItemPedidoDiferidoGridRow item = new ItemPedidoDiferidoGridRow(iv);
				
				result.add(item);
			}
		}
		
		// Sorting calls compareTo on getNombreProducto, so rows follow the natural order of that
		// value, and a null name in the first argument throws.
		Collections.sort(result, new Comparator<ItemPedidoDiferidoGridRow>() {
			@Override
			public int compare(ItemPedidoDiferidoGridRow o1, ItemPedidoDiferidoGridRow o2) {
				return o1.getNombreProducto().compareTo(o2.getNombreProducto());
			}
		});
		
		return result;
	}
	
	@Override
	public <T> void startLoadingGrid(Class<T> objectClass, AbstractGridBuilder<ItemPedidoDiferidoGridRow> builder) {

	}

	/**
	 * The base class receives the supplier manager as its paginable manager; search itself does
	 * not use it.
	 */
	@Override
	protected IPaginableManager getManager() {

		return proveedorManager;
	}
}
