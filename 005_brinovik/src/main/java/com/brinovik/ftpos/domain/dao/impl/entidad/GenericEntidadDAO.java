/*
 * Reads Entidad records through Hibernate in two ways. The findForSearchs methods and
 * findForSearchsCount build a Criteria on the requested entity class. That Criteria is restricted
 * by a SQL subquery on the database function f_buscar_ent_habilitadas, fed the upper-cased filter
 * text, a hierarchical code and an array of entity type ids, and is then paged or counted.
 * findEntityIdsByCriteria and countEntitiesByCriteria instead assemble native SQL from one shared
 * FROM/WHERE builder and one shared parameter binder, so a page of ids and its total always cover
 * the same rows. Thin lookups by id, ids or a property map go to the inherited helpers with
 * EntidadThin.
 */
package com.brinovik.ftpos.domain.dao.impl.entidad;

import com.brinovik.common.dao.impl.BaseAnyClassDAOHibernate;
import com.brinovik.ftpos.domain.dao.entidad.IGenericEntidadDAO;
import com.brinovik.ftpos.entidad.manager.EntitySearchCriteria;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.LongType;

public class GenericEntidadDAO extends BaseAnyClassDAOHibernate implements IGenericEntidadDAO {
	
	/**
	 * Builds the same Criteria as the first findForSearchs overload, so the count matches the rows
	 * that overload pages through for equal arguments.
	 */
	public <E extends Entidad> int findForSearchsCount(Class<E> clazz,  String filtro, String codigoJerarquico, Long idTipoEntidad) {
		Session session = sessionFactory.getCurrentSession();
		Criteria crit = findEnabledByNameCriteria(session, clazz, filtro, codigoJerarquico, idTipoEntidad);
		return count(crit);
	}	
	
	/**
	 * Criteria rooted at EntidadThin on the session bound to the current transaction.
	 */
	protected Criteria createCriteria(){
		Session session = sessionFactory.getCurrentSession();
		return createCriteria(session, EntidadThin.class);
	}
	
	public EntidadThin findThinById(Long id) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("findThinById(").append(id).append(")").toString());
		}
		return findById(EntidadThin.class, id);
	}
	
	public List<EntidadThin> findThinByIds(Collection<Long> ids) {
		 if (logger.isDebugEnabled()) {
	            logger.debug(new StringBuilder("findThinByIds(").append(ids).append(")").toString());
	     }
		return findByIdsDefault(ids);
	}

	public List<EntidadThin> findThin(Map<String, Object> map) {
		 if (logger.isDebugEnabled()) {
	            logger.debug(new StringBuilder("findThin(").append(map).append(")").toString());
	     }
		return super.findDefault(map);
	}	

	@SuppressWarnings("unchecked")
	public <E extends Entidad> E findHeavyById(Class<E> clazz, Long id) {
		logger.debug(new StringBuilder("findHeavyById(").append(id).append(")").toString());
		return findById(clazz, id);
	}
	
	/**
	 * An empty or null id collection returns an empty list without touching the session, so no
	 * query is built with an empty IN clause.
	 */
	public <E extends Entidad> List<E> findHeavyByIds(Class<E> clazz, 
			Collection<Long> ids) {
		 if (logger.isDebugEnabled()) {
	            logger.debug(new StringBuilder("findHeavyByIds(").append(clazz.getSimpleName()).append(", ").append(ids).append(")").toString());
	     }
		if(ids == null || ids.isEmpty()){
			return Collections.emptyList();
		}
		Session session = sessionFactory.getCurrentSession();		
		return createCriteria(session, clazz)
			.add(Restrictions.in("id", ids))
			.list();
	}

	public <E extends Entidad> List<E> findForSearchs(Class<E> claseEntidad, String filtro, String codigoJerarquico, Long idTipoEntidad, int firstRow, int maxRows) {
		if (logger.isDebugEnabled())
            logger.debug(new StringBuilder("findForSearchs(").append(claseEntidad.getSimpleName()).append(",").append(filtro)
            		.append(",").append(codigoJerarquico).append(",...)").toString());        

        Session session = sessionFactory.getCurrentSession();
        Criteria crit = findEnabledByNameCriteria(session, claseEntidad, filtro, codigoJerarquico, idTipoEntidad);
        return list(crit, firstRow, maxRows);
	}
	
	/**
	 * Wraps the single type in a singleton collection and delegates, so both overloads apply
	 * exactly the same filters.
	 */
	public <E extends Entidad> List<E> findForSearchs(Class<E> claseEntidad, String filtro, String codigoJerarquico, Map<String, Object> map, TipoEntidad tipoEntidad, 
			int firstRow, int maxRows){
		return findForSearchs(claseEntidad, filtro, codigoJerarquico, map, Collections.singleton(tipoEntidad), firstRow, maxRows);
	}
	
	public <E extends Entidad> List<E> findForSearchs(Class<E> claseEntidad, String filtro, String codigoJerarquico, Map<String, Object> map, Collection<TipoEntidad> tiposEntidad, 
			int firstRow, int maxRows){
		if (logger.isDebugEnabled())
            logger.debug(new StringBuilder("findForSearchs(").append(claseEntidad.getSimpleName()).append(",").append(filtro)
            		.append(",").append(codigoJerarquico).append(",").append(map).append(",...)").toString());        

        Session session = sessionFactory.getCurrentSession();
        // The type ids come from the inherited getIds, then extra equality-style filters from the
        // map are added on top of the enabled-by-name restriction.
        Criteria crit = findEnabledByNameCriteria(session, claseEntidad, filtro, codigoJerarquico, getIds(tiposEntidad));
        addMapFilters(crit, map);        
        return list(crit, firstRow, maxRows);
	}
	
	/**
	 * Puts the type ids into a PostgreSQL array literal inside the SQL restriction, e.g. ids [3,
	 * 7] give '{3,7}'::bigint[] and null or empty gives '{}'. The two placeholders take the filter
	 * text and the hierarchical code, in that order. The filter text must not be null because it
	 * is upper-cased before binding. The restriction, the ordering field nombre and the bind
	 * values are handed to the inherited builder.
	 */
	protected <E extends Entidad> Criteria findEnabledByNameCriteria(Session session,
			Class<E> claseEntidad, String filtro, String codigoJerarquico, List<Long> idsTipoEntidad) {
		  String listaIdsTipoEntidad = "";
		  if (idsTipoEntidad != null && idsTipoEntidad.size() > 0) {
			  listaIdsTipoEntidad = join(",",idsTipoEntidad.toArray());
		  }			
		  String filtroNxEHabilitados = new StringBuilder("this_.id in (select f_buscar_ent_habilitadas(?, ?, '{").append(listaIdsTipoEntidad).append("}'::bigint[]))").toString();		  
		  return super.findBySQLRestrictionCriteriaOrdered(session, claseEntidad, new StringBuilder(filtroNxEHabilitados).toString(), "nombre", true, 
				  new Object[]{filtro.toUpperCase(), codigoJerarquico});
	} 		
	
	protected <E extends Entidad> Criteria findEnabledByNameCriteria(Session session,
			Class<E> claseEntidad, String filtro, String codigoJerarquico, TipoEntidad tipoEntidad) {	
		// A null type becomes an empty list, which reaches the SQL as an empty array.
		List<Long> ids = (tipoEntidad != null) ? Arrays.asList(tipoEntidad.getId()) : (List<Long>)Collections.EMPTY_LIST;			
		return findEnabledByNameCriteria(session, claseEntidad, filtro, codigoJerarquico, ids);		
		
	}	
	
	protected <E extends Entidad> Criteria findEnabledByNameCriteria(Session session,
			Class<E> claseEntidad, String filtro, String codigoJerarquico, Long idTipoEntidad) {
		List<Long> ids = (idTipoEntidad != null) ? Arrays.asList(idTipoEntidad) : (List<Long>)Collections.EMPTY_LIST;			
		return findEnabledByNameCriteria(session, claseEntidad, filtro, codigoJerarquico, ids);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findEntityIdsByCriteria(EntitySearchCriteria criteria, PaginationConstraints pagination) {
		// e.nombre is selected as well as e.id because a DISTINCT query in PostgreSQL can only
		// ORDER BY selected columns. Ordering by e.id after e.nombre keeps pages stable when names
		// repeat.
		String sql = new StringBuilder("SELECT DISTINCT e.id, e.nombre ")
			.append(entitiesByCriteriaFromWhere(criteria))
			.append("ORDER BY e.nombre, e.id ")
			.append("LIMIT :perPage OFFSET :offset").toString();
		
		SQLQuery q = sessionFactory.getCurrentSession().createSQLQuery(sql);
		bindEntitiesByCriteriaParameters(q, criteria);
		q.setInteger("perPage", pagination.getMaxResults());
        // LIMIT and OFFSET come from the pagination, e.g. maxResults 20 and firstResult 40 return
        // rows 41 to 60.
        q.setInteger("offset", pagination.getFirstResult());
        
        // Only id is registered as a scalar, so the list holds Long values and nombre is dropped.
        q.addScalar("id", LongType.INSTANCE);
        
        return (List<Long>)q.list();
        
	}
	
	@Override
	public Long countEntitiesByCriteria(EntitySearchCriteria criteria) {
		// COUNT(DISTINCT e.id) is used because the joins can yield one row per node link for the
		// same entity.
		String sql = new StringBuilder("SELECT COUNT(DISTINCT e.id) AS total ")
			.append(entitiesByCriteriaFromWhere(criteria)).toString();
		
		SQLQuery q = sessionFactory.getCurrentSession().createSQLQuery(sql);
		bindEntitiesByCriteriaParameters(q, criteria);
		q.addScalar("total", LongType.INSTANCE);
		
		return (Long) q.uniqueResult();
	}
	
	/**
	 * Keeps an entity only if it was created in one of the given nodes, has an enabled link to one
	 * of them, and has no disabled link to any of them, via the NOT EXISTS subquery. The status
	 * and code clauses are added under the same hasStatusIds and hasCodes checks that the binder
	 * uses; changing one side without the other leaves a named parameter unbound or unused. Codes
	 * are compared with UPPER(e.codigo), so only upper-case entries in the code list can match.
	 */
	private String entitiesByCriteriaFromWhere(EntitySearchCriteria criteria) {
		String statusFilter = criteria.hasStatusIds() ? "AND e.estado IN (:idsStatuses) " : "";
		String codesFilter = criteria.hasCodes() ? "AND UPPER(e.codigo) IN (:codes) " : "";
		
		return new StringBuilder("FROM entidad e ")
			.append("JOIN nodo_por_entidad nxe ON nxe.entidad = e.id ")
			.append("LEFT JOIN entidad_comercial ec ON e.id = ec.id ")
			.append("LEFT JOIN cliente c ON e.id = c.id AND e.tipo_entidad = :idTipoEntidad ")
			.append("WHERE nxe.habilitado AND e.nodo_creacion IN (:idsNodos) AND nxe.nodo IN (:idsNodos) ")
			.append(statusFilter).append(codesFilter).append(textOrTypeFilter(criteria))
			.append("AND NOT EXISTS (")
				.append("SELECT 1 FROM nodo_por_entidad nxe2 ")
				.append("WHERE nxe2.entidad = nxe.entidad ")
				.append("AND nxe2.nodo IN (:idsNodos) AND NOT nxe2.habilitado ")
			.append(") ").toString();
	}
	
	/**
	 * Without filter text, only the entity type restricts the rows. With text, AND binds tighter
	 * than OR, so each OR branch repeats its own type test. A row matches if its name, short name
	 * or code matches with the chosen type, or if its razon_social matches with that type.
	 */
	private String textOrTypeFilter(EntitySearchCriteria criteria) {
		if(!criteria.hasFilterText()) { 
			return "AND e.tipo_entidad = :idTipoEntidad ";
		}
		
		// entity type 11 also matches on the client's own names
		String filterClient = criteria.getEntityTypeId().longValue() == 11L ?
			"OR (e.tipo_entidad = 11 AND (c.nombres_propios LIKE :filterText OR c.apellido LIKE :filterText)) " : "";
		
		return new StringBuilder("AND ( (e.nombre LIKE :filterText OR e.nombre_corto LIKE :filterText OR e.codigo LIKE :filterText) ")
			.append("AND e.tipo_entidad = :idTipoEntidad ")
			.append(filterClient)
			.append("OR (ec.razon_social LIKE :filterText AND e.tipo_entidad = :idTipoEntidad)")
			.append(") ").toString();
	}
	
	private void bindEntitiesByCriteriaParameters(SQLQuery q, EntitySearchCriteria criteria) {
		// idsNodos appears three times in the SQL and is always bound, so the criteria must supply
		// node ids.
		q.setParameterList("idsNodos", criteria.getNodeIds());
		
		if(criteria.hasStatusIds()) {
			q.setParameterList("idsStatuses", criteria.getStatusIds());
		}
		
		if(criteria.hasCodes()) {
			q.setParameterList("codes", criteria.getCodes());
		}
		
		// Always bound because both the cliente join and the type filter use it. The entity type
		// id must therefore be present.
		q.setLong("idTipoEntidad", criteria.getEntityTypeId());
		
		if(criteria.hasFilterText()) {
			// The text is trimmed, upper-cased and given a trailing '%' for a prefix
			// match, e.g. "  abc " becomes "ABC%".
			String filterText = criteria.getFilterText().trim().toUpperCase();
			q.setString("filterText", new StringBuilder(filterText).append("%").toString());
		}
	}
}
