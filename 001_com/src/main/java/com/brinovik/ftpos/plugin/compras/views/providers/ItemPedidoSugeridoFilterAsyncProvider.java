/*
 * Filters an in-memory list of suggested-order rows in two passes: a JoSQL name match on the text
 * filter, then a group check against lists of group ids held in the filter map. Each row that
 * passes the text match is wrapped in a filter row. Its group ids are looked up from the product
 * manager for the session node, and the row is kept only if it shares a group with every collected
 * list.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoFilterGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.josql.JoSQL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * Generates filtered data for a compras items grid.
 */
public class ItemPedidoSugeridoFilterAsyncProvider extends ExistingListAsyncProvider<ItemPedidoSugeridoGridRow, ItemPedidoSugeridoFilterGridRow> {

	private final IProductoManager manager;
	private final INodoManager nodoManager;
	
	private List<ItemPedidoSugeridoGridRow> dataSource = null;
	
	public ItemPedidoSugeridoFilterAsyncProvider(List<ItemPedidoSugeridoGridRow> dataSource, IProductoManager manager, INodoManager nodoManager) {
		super(dataSource);
		this.manager = manager;
		this.nodoManager = nodoManager;
		this.dataSource = dataSource;
	}
	
	public static final String GRUPO_FILTER_KEY = "filter.grupo";
	
	public static final String DROGA_FILTER_KEY = GRUPO_FILTER_KEY + ".droga";
	public static final String DROGA_PRES_FILTER_KEY = GRUPO_FILTER_KEY + ".drogapres";
	public static final String FABRICANTE_FILTER_KEY = GRUPO_FILTER_KEY + ".fabricante";
	public static final String FAMILIA_FILTER_KEY = GRUPO_FILTER_KEY + ".familia";
	
	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	}

	@Override
	public List<ItemPedidoSugeridoFilterGridRow> search() {
		StringBuilder sql = new StringBuilder();
		Object[] params = new Object[0];
		// With text "ibu" the query becomes "nombreProducto $LIKE ? and 1=1" with parameter
		// "%ibu%". With empty text it is just " 1=1", which keeps every row.
		if (!getFilter().getTextFilter().isEmpty()) {
			sql.append("nombreProducto $LIKE ? and");
			params = new Object[]{"%" + getFilter().getTextFilter() + "%"};
		}
		sql.append(" 1=1");
		List<ItemPedidoSugeridoGridRow> resultado = JoSQL.filter(dataSource, sql.toString(), params);
		

		List<ItemPedidoSugeridoFilterGridRow> listado = null;
		
		List<List<Long>> filters = new ArrayList<List<Long>>();
		
		// The map value must be a List of Long group ids; the cast checks only that it is a List,
		// and a non-Long element fails later when the list is iterated.
		if (getFilter().get(FABRICANTE_FILTER_KEY) != null) {
			filters.add((List<Long>) getFilter().get(FABRICANTE_FILTER_KEY));
		}
		
		if (getFilter().get(DROGA_FILTER_KEY) != null) {
			filters.add((List<Long>) getFilter().get(DROGA_FILTER_KEY));
		}
		
		if (getFilter().get(DROGA_PRES_FILTER_KEY) != null) {
			filters.add((List<Long>) getFilter().get(DROGA_PRES_FILTER_KEY));
		}

		if (getFilter().get(FAMILIA_FILTER_KEY) != null) {
			filters.add((List<Long>) getFilter().get(FAMILIA_FILTER_KEY));
		}
		
		// Every key under the group prefix is collected here, including the four named keys above,
		// so those lists appear twice. A repeated list changes nothing, because each list must
		// match anyway.
		Iterator<Entry<String, Object>> iterator = getFilter().entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> next = iterator.next();
			String key = next.getKey();
			if (key.startsWith(GRUPO_FILTER_KEY)) {
				filters.add((List<Long>) next.getValue());
			}
		}
		
		// When the text match yields no rows, listado stays null and null is returned, not an
		// empty list.
		if (resultado != null && resultado.size() > 0) {
			listado = new ArrayList<ItemPedidoSugeridoFilterGridRow>();
			for (ItemPedidoSugeridoGridRow compraRow : resultado) {
				ItemPedidoSugeridoFilterGridRow itemListado = ItemPedidoSugeridoFilterGridRow.create(compraRow); 
				
				// Groups are fetched once per row for the current session node, before any filter
				// is checked.
				itemListado.setIdsGrupos(manager.getGrupos(itemListado.getProducto(), nodoManager.getNodoSesion()));
				Boolean tieneTodos = true;
				// Every filter list must share at least one group with the item
				for (List<Long> idsfilter : filters) {
					// With filters [[3,5],[7]], groups {5,7} keep the row, while groups {5} drop
					// it at the second list. An empty filter list never matches, so it drops every
					// row; with no filters at all, every row is kept.
					boolean tieneGrupo = false;
					for (Long filter : idsfilter) {
						if (itemListado.getIdsGrupos().contains(filter)) {
							tieneGrupo = true;
							break;
						}
					}
					if (!tieneGrupo) {
						tieneTodos = false;
						break;
					}
				}
				if (tieneTodos) {
					listado.add(itemListado);
				}
			}
		}
		
		return listado;
	}
}
