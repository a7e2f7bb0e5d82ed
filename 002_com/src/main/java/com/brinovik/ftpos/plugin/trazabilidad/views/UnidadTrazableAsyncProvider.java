/*
 * Searches the traceability units of one product for a search dialog, turning the dialog's text
 * filter into either an expiry-date query or a text query. search reads the filter and asks
 * unidadTrazableManager for matching units, limited to the parent nodes from the core manager's
 * node manager. It then wraps each result in a UnidadTrazableSearchGridRow.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Provider de búsqueda de unidades trazables de un producto
 */
public class UnidadTrazableAsyncProvider extends AsyncProvider<UnidadTrazableSearchGridRow> {
	private final IUnidadTrazableManager unidadTrazableManager;
	private final Producto producto;
	private final ICoreManager coreManager;

	/**
	 * Constructor
	 */
	public UnidadTrazableAsyncProvider(IUnidadTrazableManager manager, ICoreManager coreManager, Producto producto) {
		this.unidadTrazableManager = manager;
		this.producto = producto;
		this.coreManager = coreManager;
	}

	@Override
	protected IPaginableManager getManager() {
		return unidadTrazableManager;
	}
	
	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	}

	public int getMaxSearches() {
		return 1;
	}

	public List<UnidadTrazableSearchGridRow> search() {

		// filtroFecha returns a Calendar when it can read the filter as a date. In that case the
		// text is dropped and only the expiry date filters; otherwise the raw text is sent and the
		// date is null.
		Calendar vencimiento = unidadTrazableManager.filtroFecha(this.getFilter().getTextFilter());

		String textoBusqueda;

		if (vencimiento != null){
			textoBusqueda = null;
		}else{
			textoBusqueda = this.getFilter().getTextFilter();
		}
		
		List<UnidadTrazable> elementos = unidadTrazableManager.getUnidadesTrazablesPorProducto(
				producto, textoBusqueda, vencimiento, this.coreManager.getNodoManager().getParentNodes());

		ArrayList<UnidadTrazableSearchGridRow> result = new ArrayList<UnidadTrazableSearchGridRow>();

		// Rows keep the order in which the manager returns the units.
		for (UnidadTrazable elem : elementos) {

			UnidadTrazableSearchGridRow row = new UnidadTrazableSearchGridRow(elem);
			result.add(row);

		}
		
		return result;
	}

	@Override
	public int getBatchSize() {
		return 0;
	}
}
