/*
 * Builds SQL condition fragments that filter products inside a larger query where the product row
 * is aliased this_. Deprecated search overloads pack their arguments into a ProductoFiltro. The
 * filter method then makes one call to the database function f_buscar_prod_habilitados per price
 * list, ORs the calls together and wraps them in parentheses. The stock and replenishment methods
 * assemble exists(...) subqueries limited to the given nodes' ids, and return the literal "true"
 * or "false" when a filter cannot apply. The last two methods group per-node product records by
 * product id and copy the matching records onto products.
 */
package com.brinovik.ftweb.gestion.producto;

import com.brinovik.app.manager.BasicId;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoAbstract;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.util.Profiler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class ProductoDAOHelper {

	/**
	 * Each constant overrides toString to give a one-letter code: C for COMPRA and V for VENTA.
	 */
	public static enum TIPO_BUSQUEDA_PRODUCTOS {
		COMPRA {
			@Override
			public String toString() {
				return "C";
			}
		},
		VENTA {
			@Override
			public String toString() {
				return "V";
			}
		};
	}

	/**
	 * Delegates with tipoCodigo and idListaPrecio both null, so the generated call passes SQL null
	 * for the code type and the price list.
	 */
	@Deprecated
	public static final String getSQLProductosHabilitadosDeLaRama(String textoBusqueda, NodoBase nodo,
			List<GrupoBase> grupos, final TIPO_BUSQUEDA_PRODUCTOS compraVenta, boolean soloHabilitados,
			boolean mostrarDeshabilitadosPorCodBarra, boolean considerarNodosHijos, boolean soloDeshabilitados) {
		return getSQLProductosHabilitadosDeLaRama(textoBusqueda, nodo, grupos, compraVenta, soloHabilitados,
				mostrarDeshabilitadosPorCodBarra, null, null, considerarNodosHijos, soloDeshabilitados);
	}

	@Deprecated
	public static String getSQLProductosHabilitadosDeLaRama(String textoBusqueda, NodoBase nodo, String idsGrupos,
			final TIPO_BUSQUEDA_PRODUCTOS compraVenta, boolean soloHabilitados, boolean mostrarDeshabilitadosPorCodBarra,
			boolean considerarNodosHijos, boolean soloDeshabilitados) {
		// The price-list list holds one null element rather than being empty, so the main builder
		// makes exactly one call with a null price list. The (Long) cast picks the Long overload
		// of conIdTipoCodigo.
		ProductoFiltro filtro = ProductoFiltro.crear()
				.conTextoBusqueda(textoBusqueda)
				.conNodo(nodo)
				.conIdsGrupos(parseIds(idsGrupos))
				.conTipoBusqueda(compraVenta)
				.conSoloHabilitados(soloHabilitados)
				.conMostrarDeshabilitadosPorCodBarra(mostrarDeshabilitadosPorCodBarra)
				.conIdTipoCodigo((Long) null)
				.conIdsListaPrecio(Arrays.asList((Long) null))
				.conConsiderarNodosHijos(considerarNodosHijos)
				.conSoloDeshabilitados(soloDeshabilitados);
		return getSQLProductosHabilitadosDeLaRama("this_.id", filtro);
	}

	/**
	 * Parses comma-separated ids. A null string gives an empty list; blank entries are skipped.
	 */
	private static List<Long> parseIds(String ids) {
		// A null string gives an empty group list. Entries are trimmed, so "3, ,8" yields [3, 8].
		// Long.valueOf throws NumberFormatException for any non-numeric entry.
		if (ids == null) {
			return Collections.emptyList();
		}
		return Arrays.stream(ids.split(","))
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.map(Long::valueOf)
				.collect(Collectors.toList());
	}

	@Deprecated
	public static String getSQLProductosHabilitadosDeLaRama(String textoBusqueda, NodoBase nodo, List<GrupoBase> grupos,
			final TIPO_BUSQUEDA_PRODUCTOS compraVenta, boolean soloHabilitados, boolean mostrarDeshabilitadosPorCodBarra,
			Long tipoCodigo, Long idListaPrecio, boolean considerarNodosHijos, boolean soloDeshabilitados) {
		// Uses this_.id as the column compared against the function's result.
		return getSQLProductosHabilitadosDeLaRama("this_.id", textoBusqueda, nodo, grupos, compraVenta, soloHabilitados,
				mostrarDeshabilitadosPorCodBarra, tipoCodigo, idListaPrecio, considerarNodosHijos, soloDeshabilitados);
	}

	@Deprecated
	public static String getSQLProductosHabilitadosDeLaRama(final String campoComparacion, String textoBusqueda, NodoBase nodo,
			List<GrupoBase> grupos, final TIPO_BUSQUEDA_PRODUCTOS compraVenta, boolean soloHabilitados, boolean mostrarDeshabilitadosPorCodBarra,
			Long tipoCodigo, Long idListaPrecio, boolean considerarNodosHijos, boolean soloDeshabilitados) {

		// getIds returns null for null grupos. Arrays.asList(idListaPrecio) still yields a
		// one-element list when idListaPrecio is null.
		ProductoFiltro filtro = ProductoFiltro.crear()
				.conTextoBusqueda(textoBusqueda)
				.conNodo(nodo)
				.conIdsGrupos(getIds(grupos))
				.conTipoBusqueda(compraVenta)
				.conSoloHabilitados(soloHabilitados)
				.conMostrarDeshabilitadosPorCodBarra(mostrarDeshabilitadosPorCodBarra)
				.conIdTipoCodigo(tipoCodigo)
				.conIdsListaPrecio(Arrays.asList(idListaPrecio))
				.conConsiderarNodosHijos(considerarNodosHijos)
				.conSoloDeshabilitados(soloDeshabilitados);

		return getSQLProductosHabilitadosDeLaRama(campoComparacion, filtro);
	}
	
	/**
	 * Compares this_.id, the product id of the outer query's main row.
	 */
	public static String getSQLProductosHabilitadosDeLaRama(ProductoFiltro filtro) {
		return getSQLProductosHabilitadosDeLaRama("this_.id", filtro);
	}

	/**
	 * The result is always parenthesized and contains one IN-condition per price list. When there
	 * is no price list, it contains a single condition with a null price list.
	 */
	public static String getSQLProductosHabilitadosDeLaRama(final String campoComparacion, ProductoFiltro filtro) {

		List<Long> idsListaPrecio = filtro.getIdsListaPrecio();

		// Usa la primera lista de precios en la condición principal y agrega
		// las demás como condiciones OR
		Long idListaPrecio = null;
		// The ids are copied before remove(0), so the filter's own list stays unchanged. Example:
		// [5, 7, 9] gives the main call with 5, and 7 and 9 are appended as " OR " calls.
		List<Long> subListIdsLP = Collections.emptyList();
		if (CollectionUtils.isNotEmpty(idsListaPrecio)) {
			subListIdsLP = new ArrayList<>(idsListaPrecio);
			idListaPrecio = subListIdsLP.remove(0);
		}
		String condicionSQL = getSQLProductosHabilitadosDeLaRama(campoComparacion, filtro, idListaPrecio);
		for (Long idLP : subListIdsLP) {
			condicionSQL = condicionSQL.concat(new StringBuilder(" OR ").append(getSQLProductosHabilitadosDeLaRama(campoComparacion, filtro, idLP)).toString());
		}
		// The outer parentheses keep the OR chain grouped when the caller ANDs this fragment with
		// other conditions.
		return new StringBuilder("(").append(condicionSQL).append(")").toString();
	}

	/**
	 * Formats "campo IN (select f_buscar_prod_habilitados(...))" with ten arguments. Text values
	 * pass through escapeSql, which doubles single quotes. Group ids go into a PostgreSQL bigint
	 * array literal, and no groups gives an empty array.
	 */
	private static String getSQLProductosHabilitadosDeLaRama(final String campoComparacion, ProductoFiltro filtro,
			Long idListaPrecio) {
		String idsGruposJoined = join(filtro.getIdsGrupos());

		// Con la búsqueda "%%" no se filtra por tipo de código
		String codeType = "%%".equals(filtro.getTextoBusqueda()) ? "null" : filtro.getIdTipoCodigoString();

		String filtroSQL = String.format("%s IN (select f_buscar_prod_habilitados('%s', '%s', '{ %s }'::bigint[], '%s', %s, %s, %s, %s, %s, %s))",
				campoComparacion,
				StringEscapeUtils.escapeSql(filtro.getTextoBusqueda()),
				StringEscapeUtils.escapeSql(filtro.getCodJerNodo()),
				idsGruposJoined,
				StringEscapeUtils.escapeSql(filtro.getTipoBusquedaString()),
				filtro.isSoloHabilitadosString(),
				codeType,
				idListaPrecio == null ? "null" : idListaPrecio,
				filtro.isMostrarDeshabilitadosPorCodBarraString(),
				filtro.isConsiderarNodosHijosString(),
				filtro.isSoloDeshabilitadosString());
		return filtroSQL;
	}

	/**
	 * Returns null, not an empty list, for a null collection. Null entities and null ids are
	 * dropped.
	 */
	private static <E extends BasicId> List<Long> getIds(Collection<E> entities) {
		if (entities == null) {
			return null;
		}
		return entities.stream()
				.filter(Objects::nonNull)
				.map(BasicId::getId)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * Joins ids with commas for use inside SQL IN (...). A null or empty collection gives "".
	 */
	private static String joinBasicIds(Collection<? extends BasicId> items) {
		if (CollectionUtils.isEmpty(items)) {
			return "";
		}
		return items.stream()
				.filter(Objects::nonNull)
				.map(BasicId::getId)
				.filter(Objects::nonNull)
				.map(Object::toString)
				.collect(Collectors.joining(","));
	}

	/**
	 * Joins each element's toString with commas, for example deposit numbers 1 and 3 become "1,3".
	 * A null or empty collection gives "".
	 */
	private static String join(Collection<?> items) {
		if (CollectionUtils.isEmpty(items)) {
			return "";
		}
		return items.stream().map(Object::toString).collect(Collectors.joining(","));
	}

	/**
	 * Matches products with at least one stock row, narrowed by optional bounds. The desde date is
	 * moved to the start of its day and hasta to the end of its day, so whole days are included.
	 * Each bound and the node filter are added only when given, and no nodes means no node
	 * restriction.
	 */
	public static String getSQLProductosConMovimientosDeStock(Calendar fechaVentaDesde, Calendar fechaVentaHasta,
															  List<Nodo> nodos) {
		String extrafilter = "";
		if(fechaVentaDesde != null){
			extrafilter = extrafilter + " and s.fecha >= '" + DateUtils.formatPostgreTimestamp(DateUtils.atStartOfDay(fechaVentaDesde)) + "'";
		}
		if(fechaVentaHasta != null){
			extrafilter = extrafilter + " and s.fecha <= '" + DateUtils.formatPostgreTimestamp(DateUtils.atEndOfDay(fechaVentaHasta)) + "'";
		}
		if(CollectionUtils.isNotEmpty(nodos)){
			extrafilter = extrafilter + " and s.nodo in ("+ joinBasicIds(nodos) +")";
		}
		return "exists (select 1 from stock s where s.producto = this_.id "+ extrafilter +" limit 1)";
	}
	
	/**
	 * Like the previous method, but counts only current rows (s.actual) whose stockActual is
	 * non-null and non-zero. It can also restrict to the given deposits.
	 */
	public static String getSQLProductosConMovimientosDeStockNoNulos(Calendar fechaVentaDesde, Calendar fechaVentaHasta,
																	 List<Nodo> nodos, Collection<Short> depositos) {
		String extrafilter = "";
		if(fechaVentaDesde != null){
			extrafilter += " and s.fecha >= '" + DateUtils.formatPostgreTimestamp(DateUtils.atStartOfDay(fechaVentaDesde)) + "'";
		}
		if(fechaVentaHasta != null){
			extrafilter += " and s.fecha <= '" + DateUtils.formatPostgreTimestamp(DateUtils.atEndOfDay(fechaVentaHasta)) + "'";
		}
		if(CollectionUtils.isNotEmpty(nodos)){
			extrafilter += " and s.nodo in ("+ joinBasicIds(nodos) +")";
		}
		if (CollectionUtils.isNotEmpty(depositos)) {
			extrafilter += " and s.deposito in (" + join(depositos) + ")";
		}
		return "exists (" + 
		"select 1 from stock s where s.producto = this_.id and s.actual and s.stockActual is not null and s.stockActual <> 0 " +
				extrafilter + " limit 1)";	
	}

	/**
	 * With no nodes the condition is "false", so no product matches. Otherwise a product matches
	 * when it has a replenishment row at one of the nodes with a non-null, non-zero vmd.
	 */
	public static String getSQLProductosConVMDNoNula(List<Nodo> nodos) {
		if (nodos == null || nodos.isEmpty()) {
			return "false";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("exists (");
		sb.append(" select 1 from nodo n");
		sb.append(" inner join nodo_por_producto_reposicion nppr on this_.id = nppr.producto and n.id = nppr.nodo");
		sb.append(" where n.id in ("+ joinBasicIds(nodos) +")");
		sb.append(" and nppr.vmd is not null and nppr.vmd <> 0 )");
		return sb.toString();
	}

	/**
	 * A product matches when, at any listed node, its replenishment row has a minimum above or a
	 * maximum below the summed current stock. When both flags are false, the condition reduces to
	 * (false) or (false) and matches nothing.
	 */
	public static String getSQLProductosConStockActualFueraLimites(boolean conStockDebajoMinimo, boolean conStockEncimaMaximo,
			List<Nodo> nodos) {
		if (nodos == null || nodos.isEmpty()) {
			return "false";
		}
		// When no current stock rows exist, the sum is NULL, the comparison is not true, and that
		// node does not qualify.
		String subqueryStockActual = "(select sum(s.stockactual) from stock s where s.actual = true and s.producto = nppr.producto and s.nodo = nppr.nodo)";
		String filtroStockDebajoMinimo = conStockDebajoMinimo ?
				"nppr.stock_minimo is not null and nppr.stock_minimo > " + subqueryStockActual :
					"false";
				String filtroStockEncimaMaximo = conStockEncimaMaximo ?
						"nppr.stock_maximo is not null and nppr.stock_maximo < " + subqueryStockActual :
							"false";
						StringBuffer sb = new StringBuffer();
						sb.append("exists (");
						sb.append(" select 1 from nodo n");
						sb.append(" inner join nodo_por_producto_reposicion nppr on this_.id = nppr.producto and n.id = nppr.nodo");
						sb.append(" where n.id in ("+ joinBasicIds(nodos) +")");
						sb.append(" and ((" + filtroStockDebajoMinimo + ") or (" + filtroStockEncimaMaximo + "))");
						sb.append(")");
						return sb.toString();
	}

	/**
	 * Passes null deposits, so stock is summed over every current row of the product and node.
	 */
	public static String getSQLProductosConStockActualEntreLimites(BigDecimal stockDesde, BigDecimal stockHasta,
			List<Nodo> nodo) {
		return getSQLProductosConStockActualEntreLimites(stockDesde, stockHasta, nodo, null);
	}

	public static String getSQLProductosConStockActualEntreLimites(BigDecimal stockDesde, BigDecimal stockHasta,
			List<Nodo> nodos, Collection<Short> depositos) {
		// The missing-bounds check runs first, so with no bounds the result is "true" even when no
		// nodes are given.
		if (stockDesde == null && stockHasta == null) {
			return "true";
		}
		if (nodos == null || nodos.isEmpty()) {
			return "false";
		}
		String subqueryStockActual = "";
		// With deposits, the subquery takes the stockactual of the most recent current row in
		// those deposits (order by fecha desc limit 1). Without deposits, it sums every current
		// row, counting null as zero.
		if (CollectionUtils.isNotEmpty(depositos)) {
			subqueryStockActual = " (select coalesce(s.stockactual, 0.00000) from stock s where s.actual = true and s.producto = this_.id and s.nodo = n.id and s.deposito in (" +
					join(depositos) + ")" + 
					"order by s.fecha desc " + 
					"limit 1)";
		} else {
			subqueryStockActual = " (select sum(coalesce(s.stockactual, 0.00000)) from stock s where s.actual = true and s.producto = this_.id and s.nodo = n.id)";
		}
		// A missing bound becomes "true". Example: desde 10 and hasta 20 give "10 <= (sub) and 20
		// >= (sub)". A product qualifies if any one listed node falls within the range.
		String filtroMayorIgualStockDesde = stockDesde != null ? stockDesde.toString() + " <= " + subqueryStockActual : "true";
		String filtroMenorIgualStockHasta = stockHasta != null ? stockHasta.toString() + " >= " + subqueryStockActual : "true";
		StringBuffer sb = new StringBuffer();
		sb.append("exists (");
		sb.append(" select 1 from nodo n");
		sb.append(" where n.id in ("+ joinBasicIds(nodos) +")");
		sb.append(" and " + filtroMayorIgualStockDesde + " and " + filtroMenorIgualStockHasta);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * For each product, sets the session node's replenishment record. It also sets the first
	 * record in the product's set that has a forced supplier, the first with reponePorPadre true,
	 * and the first with a replenishment type. When the map comes from findNodosPorProductoXXX,
	 * "first" follows the order of that method's input list. A null or empty map leaves every
	 * product unchanged.
	 */
	public static void fillPoliticaReposicionYProvForzado(final Collection<? extends ProductoBase> productos,
			final Map<Long, Set<NodoPorProductoReposicion>> mapColeccionNxpr, final Nodo nodoSesion) {

		String task = Profiler.start("Cargar Políticas de Reposición y Proveedor Forzado para " + productos.size() + " productos");

		if (mapColeccionNxpr == null || mapColeccionNxpr.size() == 0) {
			return;
		}

		for (ProductoBase p : productos) {
			Set<NodoPorProductoReposicion> coleccionNxpr =  mapColeccionNxpr.get(p.getId());
			NodoPorProductoReposicion nxpr;
			// Products with no entry or an empty set are skipped and keep their current values.
			if (coleccionNxpr == null || !coleccionNxpr.iterator().hasNext()) {
				continue;
			}
			// Se inicializa con el primero encontrado; si no es el del nodo de sesión se crea uno nuevo
			nxpr = coleccionNxpr.iterator().next(); 
			// Only the first record is checked against the session node. If that record is null or
			// belongs to another node, a new record for this product and the session node is
			// attached instead.
			if (nxpr == null || !nxpr.getNodo().getId().equals(nodoSesion.getId())) {
				nxpr = new NodoPorProductoReposicion(p, nodoSesion);
			}
			p.setNodoPorProdRepos(nxpr);

			// Carga, para cada atributo, el primero de la colección que tiene valor
			for (NodoPorProductoReposicion nxprmc : coleccionNxpr) {
				if (nxprmc.getProveedorForzado() != null) {
					p.setNodoPorProdReposMasCercanoProvForzado(nxprmc);
					break;
				}
			}
			for (NodoPorProductoReposicion nxprmc : coleccionNxpr) {
				if (nxprmc.getReponePorPadre() != null && Boolean.TRUE.equals(nxprmc.getReponePorPadre())) {
					p.setNodoPorProdReposMasCercanoReponePorPadre(nxprmc);
					break;
				}
			}
			for (NodoPorProductoReposicion nxprmc : coleccionNxpr) {
				if (nxprmc.getTipoReposicion() != null) {
					p.setNodoPorProdReposMasCercanoPoliticaReposicion(nxprmc);
					break;
				}
			}
		}

		// Reached only when the map was non-empty, because the early return above skips it.
		Profiler.endLog(task);
	}

	/**
	 * Groups records by their product's id. Each LinkedHashSet keeps first-seen order and drops
	 * duplicates by equals, while the HashMap's keys have no order.
	 */
	public static <T extends NodoPorProductoAbstract> Map<Long, Set<T>> findNodosPorProductoXXX(List<T> nodosPorProductoXXX) {
		final Map<Long, Set<T>> map = new HashMap<Long, Set<T>>();

		for (T nxpo : nodosPorProductoXXX) {
			Set<T> items = map.get(nxpo.getProducto().getId());
			if (items == null) {
				items = new LinkedHashSet<T>();
				map.put(nxpo.getProducto().getId(), items);
			}
			items.add(nxpo);
		}
		return map;
	}

}
