/*
 * Supplies the rows of the multiple product search dialog. It reads the filter map and text held
 * by the base AsyncProvider, and queries the product manager only when there is enough to search
 * by. Each product found is wrapped in a grid row. The dialog passed to setDialog is read on each
 * search, so products it has already gathered come back marked as selected;
 * ProductoMultipleSearchDialog calls setDialog from its constructor.
 */
package com.brinovik.ftpos.commons.search.producto.multiple;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductoMultipleAsyncProvider<R extends ProductoMultipleSearchGridRow> extends AsyncProvider<R>  {

	protected final IProductoManager manager;

	protected final INodoManager nodoManager;

	protected ProductoMultipleSearchDialog<R> dialog; // FIXME ver que onda!

	/**
	 * Prefix shared by the group filter keys. The four keys below and the numbered custom keys
	 * such as filter.grupo1 all start with it, so getIdGrupos collects every one of them.
	 */
	public static final String GRUPO_FILTER_KEY = "filter.grupo";

	public static final String DROGA_FILTER_KEY = "filter.grupo.droga";

	public static final String DROGA_PRES_FILTER_KEY = "filter.grupo.drogapres";

	public static final String FABRICANTE_FILTER_KEY = "filter.grupo.fabricante";

	public static final String FAMILIA_FILTER_KEY = "filter.grupo.familia";

	public ProductoMultipleAsyncProvider(IProductoManager manager, INodoManager nodoManager) {
		super();
		this.manager = manager;
		this.nodoManager = nodoManager;
	}

	protected boolean isFilterTextUpperCased() { return false; }

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	/**
	 * Gathers the value of each filter entry whose key starts with filter.grupo, fixed keys such
	 * as filter.grupo.droga included, in the map's iteration order. Each such value is cast to
	 * Long.
	 */
	protected List<Long> getIdGrupos() {
		List<Long> idsGrupos = new ArrayList<Long>();

		for (Map.Entry<String, Object> entry : getFilter().entrySet()) {
			String key = entry.getKey();
			if(key.startsWith(GRUPO_FILTER_KEY)) idsGrupos.add((Long) entry.getValue());
		}
		return idsGrupos;
	}

	@Override
	public List<R> search() {

		List<Long> idsGrupos = getIdGrupos();
		ArrayList<ProductoMultipleSearchGridRow> result = new ArrayList<ProductoMultipleSearchGridRow>();
		String textFilter = getFilter().getTextFilter();
		// A search runs only with at least three characters of text or some group key present.
		// Text "ab" with no group key yields an empty list without calling the manager.
		if ((textFilter != null && textFilter.length() >= 3) || !idsGrupos.isEmpty()) {
			ProductoFiltro filtro = ProductoFiltro.crear()
												  .conTextoBusqueda(textFilter)
												  .conNodo(nodoManager.getNodoSesion())
												  .conIdsGrupos(idsGrupos);
			ProductoResultado resultado = ProductoResultado.crear()
														   .conPrecios()
														   .conGrupos()
														   .conStock()
														   .conImagen();
			// Asks for enabled products by name expression, with prices, groups, stock and image
			// in the result, using the filter built from the text, the session node and the
			// collected group ids.
			List<Producto> elementos = manager.findEnabledByNameExpression(filtro,
																		   IProductoManager.SimilaritySearch.ASK,
																		   resultado, true);

			for (Producto producto : elementos) {
				ProductoMultipleSearchGridRow grupoSearchGridRow = new ProductoMultipleSearchGridRow(producto);
				//por si se actualizo el stock
				grupoSearchGridRow.setStock(producto.getStockActual());
				// marca como seleccionados los productos ya acumulados en el diálogo
				for (ProductoMultipleSearchGridRow row : dialog.rowsAcumuladas) {
					// A product is marked selected when its id equals that of any row already
					// gathered by the dialog, so a repeated search keeps earlier picks checked.
					if (row.getId().equals(grupoSearchGridRow.getId())) {
						grupoSearchGridRow.setSelected(true);
					}
				}
				result.add(grupoSearchGridRow);
			}
			return (List<R>) (List) result;
		}
		return (List<R>) (List) result;
	}

	public void setDialog(ProductoMultipleSearchDialog<R> dialog) {
		this.dialog = dialog;
	}
}
