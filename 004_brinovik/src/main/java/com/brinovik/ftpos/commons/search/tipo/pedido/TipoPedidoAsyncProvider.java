/*
 * Searches order types through a manager, always limited to the current node's parent nodes, and
 * wraps each result in a grid row.
 */
package com.brinovik.ftpos.commons.search.tipo.pedido;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipoPedidoAsyncProvider extends AsyncProvider<TipoPedidoSearchGridRow>{
	
	/**
	 * Besides serving search, this manager is also returned by getManager as the paginable
	 * manager.
	 */
	IBasicReadOnlyManager<TipoPedido> tipoPedidoManager;
	/**
	 * This is used only to reach the node manager for the parent nodes that scope each search.
	 */
	ICoreManager coreManager;
	
	public TipoPedidoAsyncProvider(ICoreManager coreManager, IBasicReadOnlyManager<TipoPedido> tipoPedidoManager){
		this.tipoPedidoManager = tipoPedidoManager;
		this.coreManager = coreManager;
	}
	

	@Override
	protected IPaginableManager getManager() {
		return this.tipoPedidoManager;
	}

	protected boolean isFilterTextUpperCased() {
		// Returns false, so this provider marks its filter text as not upper-cased.
		return false;
	}

	@Override
	public List<TipoPedidoSearchGridRow> search() {

		Map<String, Object> params = new HashMap<String, Object>();
		// The "nodo" parameter is sent on both query paths, so results never come from outside the
		// parent nodes.
		params.put("nodo", this.coreManager.getNodoManager().getParentNodes());
		
		List<TipoPedido> tiposPedido = new ArrayList<TipoPedido>();
		// Any non-empty filter, even one that is only spaces, takes the findByNameIlike path. Only
		// a null or zero-length filter lists all order types for the nodes.
		if(this.getFilter().getTextFilter()!=null && this.getFilter().getTextFilter().length()>0){
			tiposPedido = this.tipoPedidoManager.findByNameIlike(getFilter().getTextFilter(), params);
		}
		else
			tiposPedido = this.tipoPedidoManager.find(params);
		
		ArrayList<TipoPedidoSearchGridRow> result = new ArrayList<TipoPedidoSearchGridRow>();
		for (TipoPedido elem : tiposPedido) {
			TipoPedidoSearchGridRow row = new TipoPedidoSearchGridRow(elem);
			result.add(row);
		}
		return result;
	}

}
