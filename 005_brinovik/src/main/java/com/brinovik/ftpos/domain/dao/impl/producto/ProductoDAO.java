/*
 * Looks up Producto entities through Hibernate, scoped to a node hierarchy, and reattaches
 * detached products to the current session. Several finders start from enabledFilterCriteria,
 * which applies an SQL restriction built by ProductoDAOHelper from the filter and then equality
 * filters from a map. They then add further SQL restrictions, a join to product codes, or
 * subqueries on prices and update dates, and return either entities or an id projection. Other
 * finders run a named query, HQL or native SQL on the current session, and one walks product
 * parent chains level by level. Some methods change the filter or map they receive, so callers see
 * those changes afterwards.
 */
package com.brinovik.ftpos.domain.dao.impl.producto;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.domain.dao.producto.IProductoDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.manager.PeriodFilter;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.ProductoDAOHelper;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoFiltroConsultaMultiple;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;

/**
 * DAO for Producto keyed by Long; list, createCriteria, addSQLRestriction, addOrder,
 * addMapFilters, findByIdsCriteria, findBySQLRestrictionCriteriaOrdered, getFirstRow, getMaxRows,
 * sessionFactory and logger are not declared here and are used as inherited.
 */
public class ProductoDAO extends BaseMutableDAOHibernate<Long, Producto> implements IProductoDAO {
	/**
	 * Retorna la clase <code>Producto</code> persistente.
	 * 
	 * @return la clase Producto persistente.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<Producto> getPersistentClass() {
		return Producto.class;
	}

	@Override
	public List<Producto> findByCustomParams(Producto prodFilter, boolean setRange) {
        // Inner criteria used only as an id subquery; each filter that is present adds a
        // restriction and sets notEmpty.
        DetachedCriteria crit = DetachedCriteria.forClass(getPersistentClass());
        boolean notEmpty = false;
        if (prodFilter != null && !Util.NullOrEmpty(prodFilter.getNombre())) {
        	// Case-insensitive prefix match, so a filter "caf" matches "Cafetera" but not
        	// "Descafeinado".
        	crit.add(Restrictions.ilike("nombre", prodFilter.getNombre(), MatchMode.START));
        	notEmpty = true;
		}
        if (prodFilter != null && !Util.NullOrEmpty(prodFilter.getCodigoBarra())) {
			// Joins the product's codes under alias cp and requires an exact code match.
			crit.createCriteria("codigosProducto", "cp");
			crit.setFetchMode("cp", FetchMode.JOIN);
			crit.add(Restrictions.eq("cp.codigo", prodFilter.getCodigoBarra()));
			notEmpty = true;
		}
		if (prodFilter != null && prodFilter.getGruposProducto().size() > 0)
	    {
			crit.createCriteria("gruposProducto", "gp");
			crit.setFetchMode("gp", FetchMode.JOIN);
			// The restriction is on the Grupo entity, so the Grupo of each GrupoProducto in the
			// filter is collected and a product matches if it belongs to any of them.
			List<Grupo> gs = new ArrayList<Grupo>();
			for (GrupoProducto gp : prodFilter.getGruposProducto()) {
				gs.add(gp.getGrupo());
			}
			crit.add(Restrictions.in("gp.grupo", gs));
			notEmpty = true;
	    }
		if (!notEmpty) return new ArrayList<Producto>();	// Si no tiene ningún filtro, retorna la lista vacía porque si no traería todos los productos
        // The joins to codes and groups can repeat a product once per matching row. The distinct
        // ids are selected in a subquery so each product counts once when paging.
        crit.setProjection(Projections.distinct(Projections.id()));
		// The outer criteria loads whole products whose id is in the distinct-id subquery, orders
		// them by name and pages them when setRange is true.
		Criteria outer = createCriteria().add(Subqueries.propertyIn("id", crit));
		return list(outer.addOrder(Order.asc("nombre")), setRange);
	}
	
	
	
	/**
	 * Devuelve la lista de Producto que cumplen la expresión.
	 * @param filtro
	 * @param setRange
	 * @return List<Producto>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Producto> findEnabledByNameExpression(ProductoFiltro filtro, boolean setRange) {
		// Passing a null map means only the branch restriction and the filter's ordering apply.
		return findEnabledByNameExpression(filtro, null, setRange);
	}
	
	
	
	/**
	 * Devuelve la lista de Producto que cumplen la expresión, vinculados al nodo del filtro.
	 * @param filtro
	 * @param mapParams - mapa con todos los atributos obligatorios que se deben buscar. Los atributos
	 * 						se indican usando nombre del atributo de Producto y su valor Object. P.e.:
	 * 							mapParams.put("finalizado", true)
	 * 						busca los productos con finalizado = true
	 * @param setRange
	 * @return List<Producto>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Producto> findEnabledByNameExpression(ProductoFiltro filtro, Map<String, Object> mapParams, boolean setRange) {
		Criteria criteria = enabledFilterCriteria(filtro, mapParams);

		return list(criteria, setRange);
	}
	
	
	/**
	 * Devuelve la lista de id de los Producto que cumplen la expresión, vinculados al nodo del filtro.
	 * @param filtro
	 * @param mapParams - mapa con todos los atributos obligatorios que se deben buscar. Los atributos
	 * 						se indican usando nombre del atributo de Producto y su valor Object. P.e.:
	 * 							mapParams.put("finalizado", true)
	 * 						busca los productos con finalizado = true
	 * 
	 * @return List<Long>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findEnabledByNameExpressionIds(ProductoFiltro filtro, Map<String, Object> mapParams) {
		Criteria criteria = enabledFilterCriteria(filtro, mapParams);
		// Same filters as the entity version, but only ids are returned and no paging range is
		// applied.
		criteria.setProjection(Projections.id());
		
		return list(criteria);
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findEnabledFromGroupsIds(ProductoFiltroConsultaMultiple filtro, List<Nodo> nodosSeleccionados) {
		Map<String, Object> map = new HashMap<>();
		List<Long> idsProductosSeleccionados = filtro.getIdsProductos();
		
		if(CollectionUtils.isNotEmpty( idsProductosSeleccionados )) {
			// When explicit product ids are given, the group ids on the filter are cleared before
			// it reaches enabledFilterCriteria, and the ids travel as the "id" map entry instead.
			filtro.conIdsGrupos( null );
			
			map.put("id", idsProductosSeleccionados);
		}
		
		//Elimina el filtrado por texto
		filtro.conTextoBusqueda( "%%" );
		Criteria criteria = enabledFilterCriteria(filtro, map);
		Boolean discontinuados = filtro.getDiscontinuados();
		// A null value leaves discontinued products unfiltered; true keeps only names beginning
		// with '{' or '}', and false excludes them.
		if( discontinuados != null ) { //Verifica si se necesita incluir el filtro de discontinuados
			if( Boolean.TRUE.equals( discontinuados ) ){
				addSQLRestriction(criteria, "(nombre ilike '{%' or nombre ilike '}%')");
			} else {
				addSQLRestriction(criteria, "(nombre not ilike '{%' and nombre not ilike '}%')");
			} 
		}
		Nodo nodo = (Nodo) filtro.getNodo();
		
		if( CollectionUtils.isEmpty( nodosSeleccionados ) ) {
			// With no nodes selected, the filter's own node is the only one used by the stock,
			// movement and code restrictions below.
			nodosSeleccionados = Arrays.asList( nodo );
		}
		
		boolean conStockDebajoMinimo = filtro.isStockDebajoMinimo();
		boolean conStockEncimaMaximo = filtro.isStockEncimaMaximo();
		// Added only when at least one limit flag is set; the helper receives both flags so it can
		// check either side or both.
		if( conStockDebajoMinimo || conStockEncimaMaximo ) {
			String sqlRestrictionProductosConStockActualFueraLimites = ProductoDAOHelper.getSQLProductosConStockActualFueraLimites(conStockDebajoMinimo, conStockEncimaMaximo, nodosSeleccionados);
			
			addSQLRestriction( criteria, sqlRestrictionProductosConStockActualFueraLimites );
		}
		Calendar fechaMovimientoDesde = filtro.getFechaMovimientoDesde();
		Calendar fechaMovimientoHasta = filtro.getFechaMovimientoHasta();
		// One bound is enough; the helper receives the other as null.
		if( fechaMovimientoDesde != null || fechaMovimientoHasta != null ) {
			String sqlRestrictionProductosConMovimientosDeStock = ProductoDAOHelper.getSQLProductosConMovimientosDeStock(fechaMovimientoDesde, fechaMovimientoHasta, nodosSeleccionados);
			
			addSQLRestriction( criteria, sqlRestrictionProductosConMovimientosDeStock );
		}
		BigDecimal stockDesde = filtro.getStockDesde();
		BigDecimal stockHasta = filtro.getStockHasta();
		if( stockDesde != null || stockHasta != null ) {
			String sqlRestrictionProductosConStockActualEntreLimites = ProductoDAOHelper.getSQLProductosConStockActualEntreLimites(stockDesde, stockHasta, nodosSeleccionados, filtro.getDepositos() );
			
			addSQLRestriction( criteria, sqlRestrictionProductosConStockActualEntreLimites );
		}
		
		boolean includeChildren = filtro.isConsiderarNodosHijos();
		List<String> codigosBarra = filtro.getCodigosBarra();
		Long tipoCodigo = filtro.getIdTipoCodigo();
		// When child nodes are not considered, codes must belong to the selected nodes; otherwise
		// a code defined at any node matches.
		if( !includeChildren ) { 
			addSQLRestrictionBarCodes(codigosBarra, criteria, nodosSeleccionados, tipoCodigo);
		}else {
			addSQLRestrictionBarCodes(codigosBarra, criteria, null, tipoCodigo);
		}
		
		criteria.setProjection( Projections.id() );

		return list(criteria);
	}

	/**
	 * Does nothing when the code list is null or empty. Codes whose type is null or ID_BARRAS are
	 * expanded with zero-padded variants; any other type is matched exactly.
	 */
	protected void addSQLRestrictionBarCodes(List<String> codigosBarra, Criteria criteria, List<Nodo> nodosSeleccionados, Long tipoCodigo) throws HibernateException {
		List<String> barcodesWithZeros = null;
		if( !CollectionUtils.isEmpty( codigosBarra ) ) {
			if( tipoCodigo != null && !TipoCodigo.ID_BARRAS.equals(tipoCodigo) ) {
				barcodesWithZeros = codigosBarra;
			}else {
				//Ajusta codigo de barra a 13 digitos y agrega variaciones con ceros a la izquierda
				barcodesWithZeros = addLeadingZeros(codigosBarra);
			}
			// The join under alias cp means one row per matching code, so a product can repeat
			// when several variants or nodes match.
			criteria.createCriteria("codigosProducto", "cp");
			criteria.setFetchMode("cp", FetchMode.JOIN);
			criteria.add( Restrictions.in("cp.codigo", barcodesWithZeros ) );
			if( nodosSeleccionados != null ) {
				criteria.add( Restrictions.in("cp.nodo", nodosSeleccionados ) );//Verifica los nodos que se quieran obtener los códigos
			}
			if( tipoCodigo != null ) {
				// A null type id leaves every code type allowed.
				criteria.add( Restrictions.in("cp.tipoCodigo.id", Arrays.asList(tipoCodigo)) );//Verifica si existe algun filtrado por tipo de codigo
			}
		}
	}

	/**
	 * Agrega a la lista la variante del código de barra con ceros a la izquierda hasta un tamaño de 13
	 * @param codigosBarra
	 * @return
	 */
	protected List<String> addLeadingZeros(List<String> codigosBarra) {
		// For each code shorter than 13 characters, adds every left-padded form from its own
		// length up to 13; for example "12345" yields "12345", "012345" and so on up to
		// "0000000012345", nine entries. Codes of 13 or more characters are added unchanged.
		List<String> barcodesWithZeros = new ArrayList<>();
		
		codigosBarra.forEach( cb -> {
			if( cb.length() < 13 ){
				Integer zeros = cb.length();
				// The loop starts at the code's own length, so the unpadded code is always the
				// first variant added.
				while( zeros <= 13 ) {
					String barcodeWithZero = StringUtils.leftPad(cb, zeros, '0');
					zeros++;
					barcodesWithZeros.add( barcodeWithZero );
				};
			}else {
				barcodesWithZeros.add( cb );
			}
		});
		return barcodesWithZeros;
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findAllIds(Nodo nodo, List<Long> idsProductosSeleccionados, String orderField,
			boolean ascendingOrder) {
		Criteria criteria = findByIdsCriteria( idsProductosSeleccionados );
		// Returns only the ids matched by findByIdsCriteria for the given product ids.
		criteria.setProjection( Projections.id() );

		return list(criteria);
	}



	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findProductsByCustomCriteriaIds(ProductoFiltro filtro, Map<String, Object> map, List<Nodo> branchNodes) {
		
		@SuppressWarnings("unchecked")
		List<String> barCodes = (List<String>) map.get("codigosBarra");
		map.remove("codigosBarra");
		
		Criteria criteria = enabledFilterCriteria( filtro, map );
		
		// Same node rule for codes as in findEnabledFromGroupsIds.
		if( !filtro.isConsiderarNodosHijos() ) { 
			addSQLRestrictionBarCodes(barCodes, criteria, branchNodes, filtro.getIdTipoCodigo());
		}else {
			addSQLRestrictionBarCodes(barCodes, criteria, null, filtro.getIdTipoCodigo());
		}
		
		criteria.setProjection( Projections.id() );
		
		return list(criteria);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findProductsByCustomCriteriaIds(ProductoFiltro filtro, Map<String, Object> map, List<Nodo> branchNodes, boolean includeGroups, boolean includeCodes, List<Nodo> nodesForDateFlagCondition) {

		// id de Productos que cumplan las condiciones de atributos del producto + entre fechas del flag
		//Hace copia del mapa, ya que se debe eliminar el filtrado por fecha para obtener el id de los productos distintos y si se modifica la referencia del objeto se perderia el filtrado original
		Map<String, Object> mapSinFecha = new HashMap<>(map);
		
		@SuppressWarnings("unchecked")
		List<String> barCodes = (List<String>) mapSinFecha.remove("codigosBarra");
		// The date entry is applied separately below as an OR across the product and, optionally,
		// its codes and groups, instead of as a plain map filter.
		Object filtroFecha = mapSinFecha.remove("fechaActualizacion");
		
		Criteria criteria = enabledFilterCriteria( filtro, mapSinFecha );
		
		if( !filtro.isConsiderarNodosHijos() ) { 
			addSQLRestrictionBarCodes(barCodes, criteria, branchNodes, filtro.getIdTipoCodigo());
		}else {
			addSQLRestrictionBarCodes(barCodes, criteria, null, filtro.getIdTipoCodigo());
		}

		// A product matches if its own fechaActualizacion is in the period, or, when enabled, it
		// has a code or a group link at one of the given nodes updated in that period.
		if( filtroFecha != null ) {
			PeriodFilter period = (PeriodFilter) filtroFecha;
			List<Criterion> fechaCriterions = new ArrayList<Criterion>();
			fechaCriterions.add( buildDateCriterion( "fechaActualizacion", period ) );
			
			// Both the flag and a non-null node list are needed; otherwise only the product's own
			// date counts.
			if( includeCodes && nodesForDateFlagCondition != null ) {
				DetachedCriteria dcCodigos = DetachedCriteria.forClass(ProductoCodigo.class, "pc");				
				dcCodigos.add( buildDateCriterion( "pc.fechaActualizacion", period ) );
				dcCodigos.add( Restrictions.in("pc.nodo", nodesForDateFlagCondition) );
				dcCodigos.setProjection( Projections.projectionList().add( Projections.property("pc.producto.id")));
				
				fechaCriterions.add( Subqueries.propertyIn("id", dcCodigos));
			}
			
			if( includeGroups && nodesForDateFlagCondition != null ) {
				DetachedCriteria dcGrupos = DetachedCriteria.forClass(GrupoProducto.class, "gp");
				dcGrupos.add( buildDateCriterion( "gp.fechaActualizacion", period ) );
				dcGrupos.add( Restrictions.in("gp.nodo", nodesForDateFlagCondition) );
				dcGrupos.setProjection( Projections.projectionList().add( Projections.property("gp.producto.id") ));
				
				fechaCriterions.add( Subqueries.propertyIn("id", dcGrupos));
			}

			// The OR is added as one criterion, so it is ANDed with the map, branch and code
			// restrictions above.
			Disjunction orFecha = Restrictions.disjunction();
			for (Criterion c : fechaCriterions) {
				orFecha.add( c );
			}
			
			criteria.add( orFecha );
		}
		
		criteria.setProjection( Projections.id() );

		List<Long> lRet = list(criteria);
		
		return lRet;
	}
	

	/**
	 * Both bounds give an inclusive between, one bound gives ge or le, and no bounds throws
	 * IllegalArgumentException. A PeriodFilter in the map must therefore have at least one bound
	 * set.
	 */
	private Criterion buildDateCriterion(String property, PeriodFilter period) {
		if( period.getFrom() != null && period.getTo() != null ) {
			return Restrictions.between( property, period.getFrom(), period.getTo() );
		}else if( period.getFrom() != null ) {
			return Restrictions.ge( property, period.getFrom() );
		}else if( period.getTo() != null ) {
			return Restrictions.le( property, period.getTo() );
		}else {
			throw new IllegalArgumentException("El filtro de fecha debe tener al menos un límite (desde o hasta) no nulo");
		}
	}

	/**
	 * Base for the enabled-product finders: the helper's SQL selects the enabled products of the
	 * filter's branch, and ordering comes from the filter's field and direction.
	 */
	private Criteria enabledFilterCriteria(ProductoFiltro filtro, Map<String, Object> map) {
		String filtroNxPHabilitados = ProductoDAOHelper.getSQLProductosHabilitadosDeLaRama( filtro );
		Criteria criteria = findBySQLRestrictionCriteriaOrdered( 
				filtroNxPHabilitados, filtro.getCampoOrden(), filtro.isOrdenAscendente() 
		); 

		// A null map skips the attribute filters.
		if (map != null)
			addMapFilters(criteria, map);

		return criteria;
	}
	
	
	/**
	 * Devuelve la lista de Producto que cumplen la expresión similares.
	 * 
	 * Nota: en realidad hace el filtro por similaridad la base de datos...
	 * @param productoFiltro
	 * @param codigoJerarquico
	 * @param idsGrupo
	 * @param tipoBusqueda
	 * @param setRange
	 * @return List<Producto>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Producto> findSimilarity(String productoFiltro, String codigoJerarquico, List<Long> idsGrupo, ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS tipoBusqueda, boolean setRange) {
		String listaIdsGrupo;

		// The group ids are joined with commas inside braces, e.g. [3, 7] gives "{3,7}", and a
		// null or empty list gives "{}"; this string is bound as the idsGrupos parameter.
		if ( idsGrupo != null && idsGrupo.size() > 0) {
			listaIdsGrupo = join(",", idsGrupo.toArray());
		} else {
			listaIdsGrupo = "";
		}

		String idsGrupos = new StringBuilder().append("{").append( listaIdsGrupo ).append("}").toString();
		// Runs the named query "busquedaProductosParecidos" with text, hierarchical node code,
		// group ids and the search type's toString value as string parameters.
		Session session = sessionFactory.getCurrentSession();
		Query query = session
				.getNamedQuery("busquedaProductosParecidos")
				.setString("textoBusqueda", productoFiltro)
				.setString("codJerNodo", codigoJerarquico)
				.setString("idsGrupos", idsGrupos)
				.setString("tipoBusqueda", tipoBusqueda.toString());

		// When setRange is set, paging comes from the DAO's first-row and max-rows settings.
		if (setRange) {
			query.setFirstResult(getFirstRow());
			query.setMaxResults(getMaxRows());
		}

		return (List<Producto>) query.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Producto> findProductoPorNodo(Nodo nodo, int offset) {
		Session session = sessionFactory.getCurrentSession();
		List<Producto> productos = null;

		try {
			System.out.println(this);
			// Products linked to the node through NodoPorProducto, read in pages of at most 500
			// rows.
			Query query = session
					.createQuery("select prod from NodoPorProducto npp " +
							"inner join npp.producto as prod " +
							"where npp.nodo = :nodo");
			query.setEntity("nodo", nodo);
			// A negative offset starts at the first row.
			query.setFirstResult(offset > 0 ? offset : 0);
			query.setMaxResults(500);
			productos = (List<Producto>) query.list();
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			throw e;
		}
		
		return productos;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Producto> findEnabledByNameExpressionConsultaMultipleProducto(ProductoFiltroConsultaMultiple filtro, Map<String, Object> mapParams, boolean setRange) {		
		// The branch SQL is built up front but added only when there is text or a group filter.
		String filtroNxPHabilitados = ProductoDAOHelper.getSQLProductosHabilitadosDeLaRama( filtro );
		Session session = sessionFactory.getCurrentSession();
		Nodo nodo = (Nodo) filtro.getNodo();
		Criteria criteria = session.createCriteria(getPersistentClass(), "p");
		String productoFiltro = filtro.getTextoBusqueda();
		List<Long> idsGrupo = filtro.getIdsGrupos();

		// With neither search text nor group ids, the enabled-in-branch restriction is skipped, so
		// the other filters then apply to every product.
		if (StringUtils.isNotBlank(productoFiltro) || CollectionUtils.isNotEmpty(idsGrupo)) {
			addSQLRestriction(criteria, filtroNxPHabilitados);
		}
		
		Boolean stockNonZero = filtro.getStockNonZero();
		//Verifica filtrado por stock y Stock distinto a cero
		if(BooleanUtils.isTrue(stockNonZero)) {
			Collection<Short> depositos = filtro.getDepositos();
			Calendar fechaMovimientoDesde = filtro.getFechaMovimientoDesde();
	        Calendar fechaMovimientoHasta = filtro.getFechaMovimientoHasta();
			// The non-zero stock check uses only the filter's node, its date range and its
			// deposits.
			String filtroStk = ProductoDAOHelper.getSQLProductosConMovimientosDeStockNoNulos( fechaMovimientoDesde, fechaMovimientoHasta, Arrays.asList(nodo), depositos );
			addSQLRestriction(criteria, filtroStk);
		}
		
		Boolean vmdNonZero = filtro.getVmdNonZero();
		//Verifica filtrado por VMD distinto a cero
		if(BooleanUtils.isTrue(vmdNonZero)) {
			String condicion = ProductoDAOHelper.getSQLProductosConVMDNoNula( Arrays.asList(nodo) );
			addSQLRestriction(criteria, condicion);
		}
		// Results are always ordered by name here, whatever ordering the filter requests.
		addOrder(criteria, "nombre", true);
		
		//Filtra por rango de stock actual en los depósitos del filtro
		if (filtro.hayRangoStock()){
			BigDecimal stockDesde = filtro.getStockDesde();
			BigDecimal stockHasta = filtro.getStockHasta();
			String filtroStk = ProductoDAOHelper.getSQLProductosConStockActualEntreLimites( stockDesde, stockHasta, Arrays.asList(nodo), filtro.getDepositos() );
			addSQLRestriction(criteria, filtroStk);
		}
		
		BigDecimal precioDesde = filtro.getPrecioDesde();
		BigDecimal precioHasta = filtro.getPrecioHasta();
		if (precioDesde != null || precioHasta != null) {
			// A range that reaches zero also matches products without a price. For example, 0 to
			// 50 or -5 to 10 sets includeNull, while 5 to 10 does not and matches only prices
			// between 5 and 10.
			Criterion precioNull = null;
			Boolean includeNull = false;

			if (precioDesde != null && precioHasta != null) {
				if (BigDecimalUtils.negativeOrZero(precioDesde)
					&& BigDecimalUtils.positiveOrZero(precioHasta)) {
					includeNull = true;
				}
			} else {
				if (BigDecimalUtils.negativeOrZero(precioDesde)
						|| BigDecimalUtils.positiveOrZero(precioHasta)) {
					includeNull = true;
				}
			}

			DetachedCriteria dCriteria = DetachedCriteria.forClass(NodoPorProductoPrecio.class, "nppp1");
			// Builds the node's code and each ancestor prefix; for example "1.4.9" gives "1",
			// "1.4" and "1.4.9", so prices set at the node or any ancestor count.
			String [] splitCodes = nodo.getCodigoJerarquico().split("\\.");
			String [] nodoMasPadres = new String[splitCodes.length];
			String codigoPrevio = "";

			for (int i = 0; i < splitCodes.length; i++) {
				nodoMasPadres[i] = codigoPrevio + splitCodes[i];
				codigoPrevio = nodoMasPadres[i] + ".";
			}

			dCriteria.createCriteria("nppp1.nodo").add(Restrictions.in("codigoJerarquico", nodoMasPadres));

			dCriteria.setProjection(Projections.projectionList().add(Projections.property("nppp1.producto.id")));

			// Matches products that have no price row at the node or any of its ancestors.
			precioNull = Subqueries.propertyNotIn("p.id", dCriteria);

			Criterion precioValue = null;

			if (precioDesde != null && precioHasta != null) {
				precioValue = Restrictions.and(
						Restrictions.ge("nppp2.precioVenta", precioDesde),
						Restrictions.le("nppp2.precioVenta", precioHasta)
				);
			} else if (precioDesde != null) {
				precioValue = Restrictions.ge("nppp2.precioVenta", precioDesde);
			} else {
				precioValue = Restrictions.le("nppp2.precioVenta", precioHasta);
			}

			DetachedCriteria dCriteria2 = DetachedCriteria.forClass(NodoPorProductoPrecio.class, "nppp2");

			if (includeNull) {
				// A price row with a null precioVenta also counts when zero is inside the range.
				dCriteria2.add(Restrictions.or(Restrictions.isNull("nppp2.precioVenta"), precioValue));
			} else {
				dCriteria2.add(precioValue);
			}

			dCriteria2.createCriteria("nppp2.nodo").add(Restrictions.in("codigoJerarquico", nodoMasPadres));

			dCriteria2.setProjection(Projections.projectionList().add(Projections.property("nppp2.producto.id")));

			Criterion precioValueFinal = Subqueries.propertyIn("p.id", dCriteria2);

			if (includeNull) {
				// With includeNull, a product matches if it has no price row or has a row that
				// meets the range.
				criteria.add(Restrictions.or(precioNull, precioValueFinal));
			} else {
				criteria.add(precioValueFinal);
			}
		}

		Calendar fechaPrecioDesde = filtro.getFechaPrecioDesde();
		Calendar fechaPrecioHasta = filtro.getFechaPrecioHasta();
		if (fechaPrecioDesde != null || fechaPrecioHasta != null) {
			String [] splitCodes = nodo.getCodigoJerarquico().split("\\.");
			String [] nodoMasPadres = new String[splitCodes.length];
			String codigoPrevio = "";

			for (int i = 0; i < splitCodes.length; i++) {
				nodoMasPadres[i] = codigoPrevio + splitCodes[i];
				codigoPrevio = nodoMasPadres[i] + ".";
			}

			Criterion fechaPrecioValue = null;
			Calendar fechaPrecioHastaAux = null;

			// The upper date is made inclusive of its whole day. An end of day D at 15:30 becomes
			// D+1 at 15:30, is truncated to D+1 at 00:00 and is compared with lt.
			if (fechaPrecioDesde != null && fechaPrecioHasta != null) {
				// The end date is cloned so the Calendar held by the filter is not shifted by a
				// day.
				fechaPrecioHastaAux = (Calendar) fechaPrecioHasta.clone();
				fechaPrecioHastaAux.add(Calendar.DAY_OF_MONTH, 1);
				fechaPrecioValue = Restrictions.and(
						Restrictions.ge("nppp.fechaActualizacion", fechaPrecioDesde),
						Restrictions.lt("nppp.fechaActualizacion", DateUtils.truncate(fechaPrecioHastaAux, Calendar.DAY_OF_MONTH))
				);
			} else if (fechaPrecioDesde != null) {
				fechaPrecioValue = Restrictions.ge("nppp.fechaActualizacion", fechaPrecioDesde);
			} else {
				fechaPrecioHastaAux = (Calendar) fechaPrecioHasta.clone();
				fechaPrecioHastaAux.add(Calendar.DAY_OF_MONTH, 1);
				fechaPrecioValue = Restrictions.lt("nppp.fechaActualizacion", DateUtils.truncate(fechaPrecioHastaAux, Calendar.DAY_OF_MONTH));
			}

			DetachedCriteria dCriteria = DetachedCriteria.forClass(NodoPorProductoPrecio.class, "nppp");
			dCriteria.add(fechaPrecioValue);
			// The same ancestor prefixes as in the price filter are used, so a price change at any
			// ancestor node also matches.
			dCriteria.createCriteria("nppp.nodo").add(Restrictions.in("codigoJerarquico", nodoMasPadres));
			dCriteria.setProjection(Projections.projectionList().add(Projections.property("nppp.producto.id")));

			Criterion fechaPrecioValueFinal = Subqueries.propertyIn("p.id", dCriteria);
			criteria.add(fechaPrecioValueFinal);
		}

		// Map filters are added last, after all the SQL restrictions and subqueries.
		if (mapParams != null) {
			addMapFilters(criteria, mapParams);
		}

		return list(criteria, setRange);
	}

	@Override
	public void reasociarProductos(Collection<Producto> productos) {
		// Null or empty input does nothing.
		if (productos == null || productos.isEmpty()) {
			return;
		}
		
		Session session = sessionFactory.getCurrentSession();
		Set<Long> yaReasociados = new HashSet<>();
		
		for (Producto producto : productos) {
			// Skips null products, products without an id, and any id already handled earlier in
			// the same call.
			if (producto == null || producto.getId() == null || !yaReasociados.add(producto.getId())) {
				continue;	
			}
			if (!session.contains(producto)) {
				try {
					// A lock request with LockOptions.NONE reattaches the detached instance to the
					// session.
					session.buildLockRequest(LockOptions.NONE).lock(producto);
				} catch (Exception e) {
					// A failure is logged and the loop moves on, so one bad product does not stop
					// the others.
					logger.warn("No se pudo reasociar el producto " + producto.getId(), e);
				}
			}
		}
		
	}

	@Override
	public Collection<NodoPorProductoReposicion> findProductoHerencia(List<Nodo> nodosPadres, List<Long> idsProductos) {
		// Gathers the rows from every level of the parent chain.
		Collection<NodoPorProductoReposicion> productos = new HashSet<>();
		Collection<NodoPorProductoReposicion> productosLoop = new HashSet<>();
		List<Long> idsProductosLoop = idsProductos;
		
		try {
			// Recorre la herencia hacia arriba mientras haya productos padre
			while(idsProductosLoop.size() > 0) {
				// Each round queries the current ids; the parents of the rows found become the ids
				// for the next round, and the loop stops when a round returns no rows.
				productosLoop = findProductoHerencia(nodosPadres, idsProductosLoop, null);
				productos.addAll(productosLoop);
				idsProductosLoop = productosLoop.stream().filter(nxpr -> nxpr.getProductoPadre() != null).map(nxpr -> nxpr.getProductoPadre().getId()).collect(Collectors.toList());
			}
		} catch (Exception e) {
			throw e;
		}
		
		// A new HashSet holding the accumulated rows is returned.
		return new HashSet<NodoPorProductoReposicion>(productos);
	}

	@SuppressWarnings("unchecked")
	private Collection<NodoPorProductoReposicion> findProductoHerencia(List<Nodo> nodosPadres, List<Long> idsProductos, Session sessionExterna) {
        Session session = sessionFactory.getCurrentSession();
		// Native query for replenishment rows at the given nodes, for the given products, that
		// have a parent product. Products disabled at any of those nodes are excluded, and rows
		// are ordered by the node's hierarchical code, descending.
		SQLQuery query = session.createSQLQuery("select nxpr.* from nodo_por_producto_reposicion nxpr join nodo n on nxpr.nodo = n.id where nxpr.nodo in :idsNodos and nxpr.producto in :idsProductos and nxpr.producto_padre is not null and not exists (select 1 from nodo_por_producto nxp where nxp.producto = nxpr.producto and nxp.nodo in :idsNodos and not nxp.habilitado) order by n.codigo_jerarquico desc");

		// Node entities are reduced to their ids for the IN parameter lists.
		List<Long> idsNodos = nodosPadres.stream().map(nodoPadre -> nodoPadre.getId()).collect(Collectors.toList());
		query.setParameterList("idsNodos", idsNodos);
		query.setParameterList("idsProductos", idsProductos);
		
		// Maps the selected columns back onto NodoPorProductoReposicion entities.
		query.addEntity(NodoPorProductoReposicion.class);

        return query.list();
    }
}
