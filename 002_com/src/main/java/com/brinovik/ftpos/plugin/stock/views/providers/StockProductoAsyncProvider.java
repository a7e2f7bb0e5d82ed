/*
 * Supplies the rows of the stock product search grid, fetched in batches of 100. search() has two
 * paths. If the filter carries an initial product, that product alone is returned, with its price,
 * manufacturer and stock filled in for the session node. Otherwise it sorts the filter entries by
 * key prefix into group ids, a range flag and a condition flag, and queries the product manager
 * only when the search text has at least three characters or one of those is present. Each product
 * found becomes a row with a barcode from obtenerCodigoBarras, and a diagnostic SQL query listing
 * the found ids is printed to standard output.
 */
package com.brinovik.ftpos.plugin.stock.views.providers;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.stock.model.StockProductoSearchGridRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoFiltroConsultaMultiple;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StockProductoAsyncProvider extends AsyncProvider<StockProductoSearchGridRow> {

	private final IProductoManager<Producto, Grupo> manager;
	private final INodoManager nodoManager;
	private final ILocalSession localSession;
	@SuppressWarnings("unused")
	private final INodoPorProductoManager nodoPorProductoManager;

	/**
	 * Keys are built from three prefixes, and search() sorts entries only by prefix. Any key
	 * starting with "filter.grupo" must therefore hold a Long group id, because its value is cast
	 * to Long and added to idsGrupos.
	 */
	public static final String GRUPO_FILTER_KEY = "filter.grupo";
	public static final String RANGO_FILTER_KEY = "filter.rango";
	public static final String CONDICION_FILTER_KEY = "filter.condition";

	public static final String DROGA_FILTER_KEY = GRUPO_FILTER_KEY + ".droga";
	public static final String DROGA_PRES_FILTER_KEY = GRUPO_FILTER_KEY + ".drogapres";
	public static final String FABRICANTE_FILTER_KEY = GRUPO_FILTER_KEY + ".fabricante";
	public static final String FAMILIA_FILTER_KEY = GRUPO_FILTER_KEY + ".familia";

	/**
	 * Any range key sets hasFiltroPorRango and so allows the query to run. Only the stock and sale
	 * price bounds are read and passed to the filter; the PPP and VMD keys are not read.
	 */
	public static final String STOCK_ACTUAL_MIN_FILTER_KEY = RANGO_FILTER_KEY + ".stock.min";
	public static final String STOCK_ACTUAL_MAX_FILTER_KEY = RANGO_FILTER_KEY + ".stock.max";
	public static final String PRECIO_VENTA_MIN_FILTER_KEY = RANGO_FILTER_KEY + ".precio_venta.min";
	public static final String PRECIO_VENTA_MAX_FILTER_KEY = RANGO_FILTER_KEY + ".precio_venta.max";
	public static final String PPP_MIN_FILTER_KEY = RANGO_FILTER_KEY + ".ppp.min";
	public static final String PPP_MAX_FILTER_KEY = RANGO_FILTER_KEY + ".ppp.max";
	public static final String VMD_MIN_FILTER_KEY = RANGO_FILTER_KEY + ".vmd.min";
	public static final String VMD_MAX_FILTER_KEY = RANGO_FILTER_KEY + ".vmd.max";

	/**
	 * The two non-zero conditions hold Boolean values. mostrar_habilitados holds an Integer used
	 * as an index into TipoHabilitacion.values().
	 */
	public static final String STOCK_DIF_A_CERO_FILTER_KEY = CONDICION_FILTER_KEY + ".stock_dif_a_cero";
	public static final String VMD_DIF_A_CERO_FILTER_KEY = CONDICION_FILTER_KEY + ".vmd_dif_a_cero";
	public static final String MOSTRAR_HABILITADOS_FILTER_KEY = CONDICION_FILTER_KEY + ".mostrar_habilitados";


	/**
	 * nodoPorProductoManager is taken from manager here, so manager must not be null when the
	 * provider is built.
	 */
	public StockProductoAsyncProvider(IProductoManager manager, INodoManager nodoManager, ILocalSession localSession) {
		this.manager = manager;
		this.nodoManager = nodoManager;
		this.localSession = localSession;
		this.nodoPorProductoManager = manager.getNodoPorProductoManager();
	}


	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	}


	@Override
	protected IPaginableManager getManager() {
		return manager;
	}


	@Override
	public int getMaxSearches() {
		return Integer.MAX_VALUE;
	}


	@Override
	public int getBatchSize() {
		return 100;
	}


	@Override
	public List<StockProductoSearchGridRow> search() {
		// A preselected product skips the text and filter rules and the busy indicator. The
		// session node is read once for price and stock, and read again for the manufacturer
		// lookup.
		if (getFilter().hasInitialObject() ) {
			Producto productoInicio = (Producto)getFilter().getInitialObject();
			Nodo nodo = nodoManager.getNodoSesion();
			manager.fillPrecio ( productoInicio, nodo );
			Grupo fabricante = manager.getFabricante(productoInicio, nodoManager.getNodoSesion());
			productoInicio.setFabricante(fabricante);
			// The row is built before fillStock runs, so the stock is copied into the row
			// afterwards with setStock.
			StockProductoSearchGridRow stockProductoSearchGridRow = new StockProductoSearchGridRow ( productoInicio );
			manager.fillStock(productoInicio, nodo);
			stockProductoSearchGridRow.setStock(productoInicio.getStockActual());
			stockProductoSearchGridRow.setCodBarras(obtenerCodigoBarras(productoInicio));
			return Collections.singletonList(stockProductoSearchGridRow);
		}
		RCPUtils.imBusy(true);
		List<Long> idsGrupos = new ArrayList<Long>();
		boolean hasFiltroPorRango = false;
		boolean hasFiltroPorCondicion = false;
		// For example, "filter.grupo.droga" and "filter.grupo.familia" both add their Long values
		// to idsGrupos. A range or condition key only raises its flag here, whatever its value.
		for (Map.Entry<String, Object> entry : getFilter().entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(GRUPO_FILTER_KEY)) {
				idsGrupos.add((Long)entry.getValue());
			} else if (key.startsWith(RANGO_FILTER_KEY)) {
				hasFiltroPorRango = true;
			} else if (key.startsWith(CONDICION_FILTER_KEY)) {
				hasFiltroPorCondicion = true;
			}
		}
		ArrayList<StockProductoSearchGridRow> result = new ArrayList<StockProductoSearchGridRow>();
		String textFilter = getFilter().getTextFilter();
		// For example, text "ab" with no other filter returns an empty list without querying,
		// while "abc", or null text together with a group id, runs the query.
		if (((textFilter != null) && (textFilter.length() >= 3)) || !idsGrupos.isEmpty() || hasFiltroPorRango || hasFiltroPorCondicion ) {
			Integer mostrarHabilitados = (Integer)getFilter().get(MOSTRAR_HABILITADOS_FILTER_KEY);
			ProductoFiltro.TipoHabilitacion tipoHabilitacion = toTipoHabilitacion(mostrarHabilitados);
			// Missing bounds stay null and are passed to the filter as they are.
			BigDecimal stockDesde = (BigDecimal) getFilter ().get ( STOCK_ACTUAL_MIN_FILTER_KEY );
			BigDecimal stockHasta = (BigDecimal) getFilter ().get ( STOCK_ACTUAL_MAX_FILTER_KEY );
			BigDecimal precioDesde = (BigDecimal) getFilter ().get ( PRECIO_VENTA_MIN_FILTER_KEY );
			BigDecimal precioHasta = (BigDecimal) getFilter ().get ( PRECIO_VENTA_MAX_FILTER_KEY );

			Boolean stockDifACero = (Boolean)getFilter().get(STOCK_DIF_A_CERO_FILTER_KEY);
			Boolean vmdDifACero = (Boolean)getFilter().get(VMD_DIF_A_CERO_FILTER_KEY);

			ProductoFiltroConsultaMultiple filtro = ProductoFiltroConsultaMultiple.crear()
					.conTextoBusqueda(textFilter)
					.conNodo(nodoManager.getNodoSesion())
					.conIdsGrupos(idsGrupos)
					.conTipoBusquedaCompra()
					.conRangoStock(stockDesde, stockHasta)
					.conRangoPrecio(precioDesde, precioHasta)
					.conStockNonZero(stockDifACero)
					.conVmdNonZero(vmdDifACero)
					.conTipoHabilitacion(tipoHabilitacion)
					.conDeposito(localSession.getDepositoOrDefault1());
			ProductoResultado resultado = ProductoResultado.crear()
					.conPrecios()
					.conGrupos()
					.conStock();

			List<Producto> elementos = manager.findEnabledByNameExpressionConsultaMultipleProducto(filtro, IProductoManager.SimilaritySearch.ASK, resultado, true);
			// The count of products returned by the manager is recorded before the rows are built.
			super.setResultCountBeforeFiltering(elementos.size());

			// arma e imprime una consulta de diagnostico con la vmd de los productos encontrados
			boolean crearSQL = true;
			boolean hayVdm = false;
			StringBuilder vmd = new StringBuilder();
			// The IN list is filled with product ids in the loop below and closed after it.
			if (crearSQL) {
				vmd.append("\n\n\n");
				vmd.append("select nppr.vmd, n.id, p.nombre, *\n");
				vmd.append("from nodo n\n");
				vmd.append("inner join nodo_por_producto_reposicion nppr on nppr.producto\n");
				vmd.append("IN (");
			}

			for (Producto producto : elementos){
				if (crearSQL && producto != null &&  producto.getId() != null) {
					// hayVdm puts a comma before every id except the first, so ids 5 and 9 give
					// "IN (5,9)". Products that are null or have a null id are left out of the
					// list.
					if (hayVdm) vmd.append(",");
					vmd.append(producto.getId());
					hayVdm = true;
				}
				StockProductoSearchGridRow stockProductoSearchGridRow = new StockProductoSearchGridRow ( producto );
				stockProductoSearchGridRow.setCodBarras(obtenerCodigoBarras(producto));
				result.add(stockProductoSearchGridRow);
			}

			if (crearSQL) {
				vmd.append(")\n");
				vmd.append("and n.id = nppr.nodo\n");
				vmd.append(" inner join producto p on nppr.producto = p.id\n");
				// The literal node id is used only when the session node or its id is missing.
				String nodo = "188970";
				if ((nodoManager != null) && (nodoManager.getNodoSesion()!= null) && nodoManager.getNodoSesion().getId() != null) {
					nodo = nodoManager.getNodoSesion().getId().toString();
				}
				vmd.append("   where n.id in (" + nodo + ") and nppr.vmd is not null and nppr.vmd <> 0\n");
				vmd.append("  order  by p.nombre, n.id");
				vmd.append("\n\n\n");

				System.out.println(vmd);
			}

		}
		// Both the guard-failed path and the query path reach this line, so the busy indicator is
		// switched off after either.
		RCPUtils.imBusy(false);
		return result;
	}

	/**
	 * Maps the integer to the TipoHabilitacion constant at that ordinal, so 0 gives the first
	 * constant. Null, negative or out-of-range values give null.
	 */
	private ProductoFiltro.TipoHabilitacion toTipoHabilitacion(Integer mostrarHabilitados) {
		return mostrarHabilitados!=null && mostrarHabilitados >= 0 && mostrarHabilitados < ProductoFiltro.TipoHabilitacion.values().length?
				ProductoFiltro.TipoHabilitacion.values()[mostrarHabilitados]:null;
	}

	/**
	 * The product's own barcode is used when it is non-blank. A blank value such as "  " triggers
	 * a lookup of an ID_BARRAS code through the manager, and an empty string is returned when that
	 * lookup finds no code.
	 */
	private String obtenerCodigoBarras(Producto producto) {
		if (producto.getCodigoBarra() != null && !producto.getCodigoBarra().trim().isEmpty()) {
			return producto.getCodigoBarra();
		} else {
			ProductoCodigo productoCodigo = manager.buscarCodigo(producto, TipoCodigo.ID_BARRAS);
			if (productoCodigo != null && productoCodigo.getCodigo() != null) {
				return productoCodigo.getCodigo();
			} else {
				return "";
			}
		}
	}
}
