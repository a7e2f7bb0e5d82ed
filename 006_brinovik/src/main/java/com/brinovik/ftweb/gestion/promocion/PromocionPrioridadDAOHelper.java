/*
 * Runs Hibernate HQL and native SQL queries over promotion priorities and the product and group
 * elements attached to them. The main path first works out, for a sale date and a set of nodes,
 * which promotions are enabled at the matching node with the highest hierarchy code, and what end
 * date that node gives them. It then loads the priorities of those promotions in priority order
 * and stamps each one with that end date. Other methods collect product ids touched by recent
 * promotion changes, group origin and destination elements by priority id, count elements, check
 * for duplicate priorities or references, and bulk-update an application count. All methods are
 * static and work inside the Session the caller passes; those taking nodes return empty results
 * for an empty node collection.
 */
package com.brinovik.ftweb.gestion.promocion;

import com.brinovik.ftweb.app.AbstractDAOHelper;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.Promo;
import com.brinovik.ftweb.contrato.promocion.PromoAplicacion;
import com.brinovik.ftweb.contrato.promocion.PromoUsoGrupo;
import com.brinovik.ftweb.contrato.promocion.PromoUsoProducto;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.contrato.promocion.TipoUsoEnum;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.LongType;

public class PromocionPrioridadDAOHelper extends AbstractDAOHelper {
	
	protected static Logger logger = Logger.getLogger(PromocionPrioridadDAOHelper.class);
	
	 /**
	  * Values bound to the origen column of product and group elements: TRUE selects origin
	  * elements and FALSE selects destination elements.
	  */
	 public static Boolean ORIGEN = Boolean.TRUE;
	 public static Boolean DESTINO = Boolean.FALSE;

	/**
	 * Devuelve las prioridades de promoción vigentes a la fecha indicada y aplicables al tipo de uso, ordenadas por prioridad
	 * 
	 * @param tipoUso tipo de uso buscado
	 * @param fechaVenta fecha de la emisión del comprobante
	 * @param nodos Nodos que se buscan
	 * @param session Es la sesión de Hibernate
	 * 
	 * @return lista de prioridades con la vigencia hasta de su promoción cargada
	 */
	public static List<PromocionPrioridad> getListPromocionPrioridadVigenteAplicable(Short tipoUso, Calendar fechaVenta, Collection<Nodo> nodos, Session session) {
		logger.debug(new StringBuilder("getListPromocionPrioridadVigenteAplicable(tipoUso=").append(tipoUso)
									   .append(", fechaVenta=").append(fechaVenta != null ? fechaVenta.getTime() : "null").append(", ...)").toString());
		// Computed first because its key set becomes the promoIds list, and an empty map ends the
		// method before any HQL runs.
		Map<Long,Calendar> vigenciasPromo = getListPromocionVigente(fechaVenta, nodos, session);
		// tipoUso is bound as a parameter, so a null one defaults to PROMOCION. A row with null
		// pu.tipoUso passes only when the requested use is PROMOCION and the row has a
		// promoAplicacion, because pu.tipoUso = literal is not true for null.
		String hql = new StringBuilder("                                                                                    from PromocionPrioridad pu                                                            join fetch pu.promo p                                                                 left join fetch pu.promoAplicacion pa                                                 where p.id in (:promoIds)                                                             and (pu.tipoUso is null and :tipoUso = ").append(TipoUsoEnum.PROMOCION.getId()).append(" ").append("      or                                                                              ").append("      pu.tipoUso = :tipoUso)                                                          ")
				     .append(" and (pu.tipoUso = :tipoUso or pu.promoAplicacion is not null) ")
				     .append(" and pu.nodoCreacion in (:nodos)                                                      ")
				     .append(" order by pu.prioridad                                                                ").toString();
		// Returning here keeps the query from running with an empty promoIds list. An empty nodos
		// also ends up here, since it makes the map empty.
		if (vigenciasPromo.isEmpty())
			return new ArrayList<PromocionPrioridad>(0);
		Query query = session.createQuery(hql);
		if (CollectionUtils.isNotEmpty(nodos)) {
			query.setParameterList("nodos", nodos);
			query.setParameterList("promoIds", vigenciasPromo.keySet());
			query.setShort("tipoUso", tipoUso != null ? tipoUso.shortValue() : TipoUsoEnum.PROMOCION.getId());
			List<PromocionPrioridad> result = query.list();
			// Several priorities of the same promotion receive the same Calendar object from the
			// map. The value can be null when the chosen node row gives no end date or the driver
			// returns some other type.
			for (PromocionPrioridad pu : result) {
				if (pu.getPromo() != null) {
					pu.setVigenciaHasta(vigenciasPromo.get(pu.getPromo().getId())); // Le cargo la vigencia de la promo para el nodo
				}
			}
			return result;
		}
		return new ArrayList<PromocionPrioridad>(0);
	}

	/**
	 * Devuelve, por ID de promoción habilitada, la vigencia hasta del nodo más específico de la jerarquía
	 */
	private static Map<Long,Calendar> getListPromocionVigente(Calendar fechaVenta, Collection<Nodo> nodos, Session session) {
		logger.debug(new StringBuilder("getListPromocionVigente(fechaVenta=").append(fechaVenta != null ? fechaVenta.getTime() : "null").append(", ...)").toString());
		// For each promotion, the scalar subquery takes the vigencia_hasta of the single node row
		// that sorts first by codigo_jerarquico descending among the given nodes with a non-null
		// habilitado. The outer where repeats the same filters and ordering, so the date and the
		// enabled flag come from the same kind of row choice.
		String sql = new StringBuilder("  select p.id as promo_id,                                                            (select nxp2.vigencia_hasta                                                             from nodo_por_promo nxp2                                                               inner join nodo_por_entidad nxe2 on nxp2.id = nxe2.id                                 inner join nodo n2 on nxe2.nodo = n2.id                                                where p.id = nxe2.entidad                                                                and nxe2.habilitado is not null                                                   ")
				.append(fechaVenta != null ? 											"     and nxp2.vigencia_desde <= :fecha and nxp2.vigencia_hasta >= :fecha " : "").append("     and nxe2.nodo in (:nodos)                                                         ")
				.append(																"   order by n2.codigo_jerarquico desc                                                  ")
				.append(																"   limit 1) as vigencia_hasta_promo                                                    ")
				.append(															"  from promo p                                                                         ")
				.append(															"  inner join entidad e on p.id = e.id                                                  ")
				.append(															"  where true = coalesce((select nxe.habilitado                                         ")
				.append(															"                         from nodo_por_promo nxp                                       ")
				.append(															"                         inner join nodo_por_entidad nxe on nxp.id = nxe.id            ")
				.append(												        "                         inner join nodo n on nxe.nodo = n.id                          ")
				.append(															"                         where p.id = nxe.entidad                                      ")
				.append(															"                           and nxe.habilitado is not null                              ")
				.append(fechaVenta != null ? 											"     and nxp.vigencia_desde <= :fecha and nxp.vigencia_hasta >= :fecha " : "")
				.append(        												"                           and nxe.nodo in (:nodos)                                    ")
				.append(              											"                         order by n.codigo_jerarquico desc                             ")
				.append(        												"                         limit 1                                                       ")
				.append(                                                        "                        ), false)                                                      ").toString();
		SQLQuery query = session.createSQLQuery(sql);
		// No types are given for the scalars, so the driver decides the Java types; this is why
		// promo_id is read through Number and the end date through toCalendar.
		query.addScalar("promo_id");
		query.addScalar("vigencia_hasta_promo");
		if (CollectionUtils.isNotEmpty(nodos)) {
			query.setParameterList("nodos", nodos);
			if (fechaVenta != null)
				query.setDate("fecha", fechaVenta.getTime());
			Map<Long, Calendar> result = new HashMap<Long, Calendar>();

			for (Object r : query.list()) {
				Object[] pair = (Object[]) r;
				Long promoId = ((Number) pair[0]).longValue();
				// A null or unexpected end-date value is stored as a null Calendar, so the key
				// still counts as a vigente promotion.
				result.put(promoId, toCalendar(pair[1]));
			}

			return result;
		}
		return new HashMap<Long, Calendar>(0);
	}

	/**
	 * Devuelve los IDs de productos afectados por promociones modificadas después de la fecha indicada,
	 * o cuya vigencia empieza o termina entre desde y ahora.
	 *
	 * @param desde fecha/hora desde la cual detectar cambios
	 * @param ahora fecha/hora actual
	 * @param nodos jerarquía actual
	 * @param session sesión de hibernate
	 * @return IDs de productos modificados por promociones.
	 */
	public static Set<Long> findProductIdsConPromosModificadasDesde(Calendar desde, Calendar ahora, Collection<Nodo> nodos, Session session) {
		// Returning before the query is built means desde and ahora are not read when nodos is
		// null or empty. Otherwise both must be non-null, since getTime is called on them.
		if (CollectionUtils.isEmpty(nodos)) return new HashSet<Long>();

		// Unlike the HQL in this class, this filter always lets rows with a null tipo_uso through,
		// whatever their aplicacion, along with rows of type PROMOCION.
		String filtroTipoUso = "  (pu.tipo_uso is null or pu.tipo_uso = :tipoUso)  ";

		// A row counts as changed if any linked table has fecha_actualizacion after desde. It also
		// counts if a node's validity starts or ends between desde and ahora, which catches
		// promotions that begin or expire with no row edited.
		String disparadoresComunes =
			"  pu.fecha_actualizacion  > :desdeTs                                       or nxe.fecha_actualizacion > :desdeTs                                                    or nxp.fecha_actualizacion > :desdeTs                                                    or pa.fecha_actualizacion  > :desdeTs                                                    or nxp.vigencia_hasta between :desdeFecha and :ahoraFecha                                or nxp.vigencia_desde between :desdeFecha and :ahoraFecha                           ";

		// The first branch gathers products linked directly to a promotion use. The second expands
		// each linked group into its products, limited to group rows of the given nodes, and also
		// reacts to changes in the group membership tables.
		final String sql =
			"  select distinct pup.producto as producto                                              from promo_uso_producto pup                                                              inner join promo_uso pu on pup.promo_uso = pu.id                                        inner join nodo_por_entidad nxe on nxe.entidad = pu.promo and nxe.nodo in (:nodos)      inner join nodo_por_promo nxp on nxp.id = nxe.id                                        left  join promo_aplicacion pa on pu.promo_aplicacion = pa.id                           where " +
			filtroTipoUso + "  and ( " + disparadoresComunes +
			"     or pup.fecha_actualizacion > :desdeTs )                                             " +

			"  union                                                                                  " +

			"  select distinct gp.producto as producto                                                " +
			"  from promo_uso_grupo pug                                                               " +
			"  inner join promo_uso pu on pug.promo_uso = pu.id                                      " +
			"  inner join nodo_por_entidad nxe on nxe.entidad = pu.promo and nxe.nodo in (:nodos)    " +
			"  inner join nodo_por_promo nxp on nxp.id = nxe.id                                      " +
			"  left  join promo_aplicacion pa on pu.promo_aplicacion = pa.id                         " +
			"  inner join grupo_producto gp on gp.grupo = pug.grupo and gp.nodo in (:nodos)          " +
			"  where " + filtroTipoUso + "  and ( " + disparadoresComunes +
			"     or gp.fecha_actualizacion  > :desdeTs                                               " +
			"     or pug.fecha_actualizacion > :desdeTs )                                             ";

		SQLQuery query = session.createSQLQuery(sql);
		// Typing the scalar as LongType makes every list element a Long, which the cast below
		// relies on.
		query.addScalar("producto", LongType.INSTANCE);
		query.setParameter("tipoUso", TipoUsoEnum.PROMOCION.getId());
		// This native query binds node ids from getIds, while getListPromocionVigente binds the
		// Nodo collection itself.
		query.setParameterList("nodos", getIds(nodos));
		// The same instant is bound twice: as a timestamp for update comparisons and as a date for
		// the validity-window between checks.
		query.setTimestamp("desdeTs", desde.getTime());
		query.setDate("desdeFecha", desde.getTime());
		query.setDate("ahoraFecha", ahora.getTime());

		Set<Long> result = new HashSet<Long>();
		// The SQL union already removes duplicate products across both branches; the HashSet also
		// gives the caller a set.
		for (Object product : query.list()) {
			result.add((Long) product);
		}

		return result;
	}

	/**
	 * A Date is wrapped in a new Calendar with the default time zone and locale; any other value,
	 * null included, gives null.
	 */
	private static Calendar toCalendar(Object value) {
		if (value instanceof Calendar) return (Calendar) value;
		if (value instanceof Date) {
			Calendar c = Calendar.getInstance();
			c.setTime((Date) value);
			return c;
		}
		return null;
	}
	
	/**
	 * Keys are the idPromoUso of each element. Destination products, then destination groups, then
	 * origin products, then origin groups are appended, so each list keeps that order. Example:
	 * priority 5 with destination product X and origin group G gives {5: [X, G]}.
	 */
	public static Map<Long, List<IPromoUsoElemento<? extends Basic>>> getMapPromoUsoElemento(Collection<PromocionPrioridad> promosUso, Nodo nodo, Session session) {
		Map<Long, List<IPromoUsoElemento<? extends Basic>>> map = new HashMap<Long, List<IPromoUsoElemento<? extends Basic>>>();
		
		cargarPromoUsoProductoEnMap(promosUso, DESTINO, nodo, map, session);
		cargarPromoUsoGrupoEnMap(promosUso, DESTINO, nodo, map, session);
		cargarPromoUsoProductoEnMap(promosUso, ORIGEN, nodo, map, session);
		cargarPromoUsoGrupoEnMap(promosUso, ORIGEN, nodo, map, session);
		
		return map;
	}
	
	/**
	 * Counts PromoUsoProducto rows whose promoUso is the given priority; the priority must be a
	 * persistent entity so setEntity can bind it.
	 */
	public static long getCountPromoUsoProducto(PromocionPrioridad promoUso, Session session) throws HibernateException {
		return getCountPromocionPrioridad(promoUso, "PromoUsoProducto", session);
	}
	
	public static long getCountPromoUsoGrupo(PromocionPrioridad promoUso, Session session) throws HibernateException {
		return getCountPromocionPrioridad(promoUso, "PromoUsoGrupo", session);
	}
	
	/**
	 * Indica si ya existe otra prioridad de la misma promoción y tipo de uso con la prioridad indicada
	 */
	public static boolean existePrioridadParaPromocion(Short tipoUso, PromocionPrioridad promoUso, Session session) throws HibernateException
	{
		logger.debug(new StringBuilder("existePrioridadParaPromocion(tipoUso=").append(tipoUso).append("promoUso=").append(promoUso).append(", ...)").toString());
		// The tipoUso matching copies the rule in getListPromocionPrioridadVigenteAplicable: a row
		// with a null tipoUso counts only when the requested use is PROMOCION.
		String hql = new StringBuilder("                                                                                      select pu                                                                               from PromocionPrioridad pu                                                              join fetch pu.promo p                                                                   where pu.id <> :id                                                                        and p = :promo                                                                          and (pu.tipoUso is null and :tipoUso = ").append(TipoUsoEnum.PROMOCION.getId()).append(" ").append("        or                                                                              ").append("        pu.tipoUso = :tipoUso)                                                          ").append("   and pu.prioridad = :prioridad                                                        ").toString();
		Query query = session.createQuery(hql);
		query.setEntity("promo", promoUso.getPromo());
		// getPrioridad must be non-null; the short value is widened and bound as an int.
		query.setInteger("prioridad", promoUso.getPrioridad().shortValue());
		// An unsaved priority has no id, so -1 is bound to give the inequality a value; for a
		// saved one its own row is left out, so it does not collide with itself.
		query.setLong("id", (promoUso.getId() != null ? promoUso.getId().longValue() : -1));
		query.setShort("tipoUso", tipoUso != null ? tipoUso.shortValue() : TipoUsoEnum.PROMOCION.getId());
		// One row is enough to answer the existence question, so the database is asked for at most
		// one.
		query.setMaxResults(1);
		List<Object> ret = query.list();
		if (ret != null && !ret.isEmpty())
			return true;
		return false;
	}
	
	public static boolean isPromocionReferenciada(Promo promo, Session session) throws HibernateException
	{
		// Any priority row pointing at the promotion counts as a reference, whatever its tipoUso,
		// node or priority; promo must have a non-null id.
		String hql = "                                                          select pu                                                   from PromocionPrioridad pu                                  join fetch pu.promo p                                       where p.id = :idPromo                                      ";
		Query query = session.createQuery(hql);
		query.setLong("idPromo", promo.getId().longValue());
		query.setMaxResults(1);
		List<Object> ret = query.list();
		if (ret != null && !ret.isEmpty())
			return true;
		return false;
	}
	
	public static boolean isPromoAplicacionReferenciada(PromoAplicacion promoAplicacion, Session session) throws HibernateException
	{
		// The join fetch is an inner join, so only priorities that have a promoAplicacion can
		// match.
		String hql = "                                                          select pu                                                   from PromocionPrioridad pu                                  join fetch pu.promoAplicacion pa                            where pa.id = :idPromoAplicacion                           ";
		Query query = session.createQuery(hql);
		query.setLong("idPromoAplicacion", promoAplicacion.getId().longValue());
		query.setMaxResults(1);
		List<Object> ret = query.list();
		if (ret != null && !ret.isEmpty())
			return true;
		return false;
	}
	
	public static Boolean actualizarCantidadAplicacion(Long idPromoAplicacion, Integer cantidadAplicacion, Session session) throws HibernateException
	{
		// A bulk HQL update writes straight to the database, so PromoAplicacion instances already
		// loaded in this Session keep their old cantidadAplicacion until refreshed.
		String hql = "                                                          update PromoAplicacion pa                                   set pa.cantidadAplicacion = :cantidadAplicacion             where pa.id = :idPromoAplicacion                           ";
		Query query = session.createQuery(hql);
		query.setLong("idPromoAplicacion", idPromoAplicacion.longValue());
		query.setParameter("cantidadAplicacion", cantidadAplicacion);
		int filasActualizadas = query.executeUpdate();
		// Gives false when no row has that id, and true when at least one row was changed.
		return new Boolean(filasActualizadas > 0);
	}
	
	private static long getCountPromocionPrioridad(PromocionPrioridad promoUso, String coleccion, Session session) throws HibernateException {
		logger.debug(new StringBuilder("getCountPromocionPrioridad(promoUso=").append(promoUso).append(", coleccion=").append(coleccion).append(", ...)").toString());
		// coleccion is placed into the HQL as an entity name; the two public callers pass only
		// PromoUsoProducto or PromoUsoGrupo, each of which must have a promoUso property.
		String hql = new StringBuilder("select count(col.id) from ").append(coleccion).append(" col").append(" where col.promoUso = :promoUso").toString();
		List<Object> ret = session.createQuery(hql).setEntity("promoUso", promoUso).list();
		if (ret != null && !ret.isEmpty())
			return ((Long) ret.get(0));
		return 0;
	}
	
	/**
	 * Appends to lists already in the map instead of replacing them, which lets
	 * getMapPromoUsoElemento fill one map across four calls.
	 */
	private static void cargarPromoUsoProductoEnMap(Collection<PromocionPrioridad> promosUso, Boolean origen, Nodo nodo, Map<Long, List<IPromoUsoElemento<? extends Basic>>> map, Session session) {
		if (promosUso == null || promosUso.isEmpty())
			return;
		List<PromoUsoProducto> allPP = getAllPromoUsoProducto(promosUso, origen, session);
		List<IPromoUsoElemento<? extends Basic>> listPromoUsoElemento = null;
		for (PromoUsoProducto pp : allPP) {
			listPromoUsoElemento = map.get(pp.getIdPromoUso());
			// The list is created the first time an idPromoUso is seen and put into the map before
			// the element is added.
			if (listPromoUsoElemento == null)
				map.put(pp.getIdPromoUso(), listPromoUsoElemento = new ArrayList<IPromoUsoElemento<? extends Basic>>());
			listPromoUsoElemento.add(pp);
		}
	}
	
	/**
	 * Works like cargarPromoUsoProductoEnMap, but for group elements loaded with
	 * getAllPromoUsoGrupo.
	 */
	private static void cargarPromoUsoGrupoEnMap(Collection<PromocionPrioridad> promosUso, Boolean origen, Nodo nodo, Map<Long, List<IPromoUsoElemento<? extends Basic>>> map, Session session) {
		if (promosUso == null || promosUso.isEmpty())
			return;
		List<PromoUsoGrupo> allPG = getAllPromoUsoGrupo(promosUso, origen, session);
		List<IPromoUsoElemento<? extends Basic>> listPromoUsoElemento = null;
		for (PromoUsoGrupo pg : allPG) {
			listPromoUsoElemento = map.get(pg.getIdPromoUso());
			if (listPromoUsoElemento == null)
				map.put(pg.getIdPromoUso(), listPromoUsoElemento = new ArrayList<IPromoUsoElemento<? extends Basic>>());
			listPromoUsoElemento.add(pg);
		}
	}
	
	private static List<PromoUsoProducto> getAllPromoUsoProducto(Collection<PromocionPrioridad> promosUso, Boolean origen, Session session) throws HibernateException {
		// An empty collection returns at once, so the query never binds an empty promosUso list.
		if (promosUso != null && promosUso.isEmpty())
			return new ArrayList<PromoUsoProducto>();
		logger.debug(new StringBuilder("getAllPromoUsoProducto(").append(promosUso.size()).append(" PromoUsos, ").append(origen ? "origen" : "destino").append(", ...)").toString());
		boolean hayPromosUso = promosUso != null && !promosUso.isEmpty();
		// join fetch loads each element's product in the same query. The origen flag picks one
		// side only, so origin and destination elements need separate calls.
		String hql = "from PromoUsoProducto pp join fetch pp.producto p where pp.origen = :origen and pp.idPromoUso in (:promosUso)";
		Query query = session.createQuery(hql);
		if (origen == null)
			origen = ORIGEN;
		query.setBoolean("origen", origen.booleanValue());
		if (hayPromosUso) {
			query.setParameterList("promosUso", getIds(promosUso));
		}
		return query.list();
	}
	
	private static List<PromoUsoGrupo> getAllPromoUsoGrupo(Collection<PromocionPrioridad> promosUso, Boolean origen, Session session) throws HibernateException {
		if (promosUso != null && promosUso.isEmpty())
			return new ArrayList<PromoUsoGrupo>();
		logger.debug(new StringBuilder("getAllPromoUsoGrupo(").append(promosUso.size()).append(" PromoUsos, ").append(origen ? "origen" : "destino").append(", ...)").toString());
		boolean hayPromosUso = promosUso != null && !promosUso.isEmpty();
		// Like the product version, but it fetches each element's grupo and returns PromoUsoGrupo
		// rows for one origen side.
		String hql = "from PromoUsoGrupo pg join fetch pg.grupo g where pg.origen = :origen and pg.idPromoUso in (:promosUso)";
		Query query = session.createQuery(hql);
		if (origen == null)
			origen = ORIGEN;
		query.setBoolean("origen", origen.booleanValue());
		if (hayPromosUso) {
			query.setParameterList("promosUso", getIds(promosUso));
		}
		return query.list();
	}
	
}
