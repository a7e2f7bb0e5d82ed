/*
 * Hibernate data access for Impresion records and their printer routing. It finds the impressions
 * a device must print and loads them with operation, values and print type fetched eagerly, then
 * orders them with one shared comparator. An impression reaches a device in one of two ways:
 * through a DispositivoPuesto assignment on its sales point or on that point's parent, or directly
 * through its redirection column. The two sets are gathered separately and merged in a Set. Other
 * methods read and save device assignments and templates, count pending impressions, purge old
 * ones and update an impression's state. The query methods use sessionFactory.getCurrentSession(),
 * which needs a session bound to the calling thread. Raw templates looked up by alias are kept in
 * a static cache shared by all instances.
 */
package com.brinovik.ftpos.spool.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.spool.dao.IImpresionDAO;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.ImpresionOperacion;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.NodoPorImpresion;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.spool.TipoValorTipoDispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.seguridadHiber.model.SegAccion;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Adds Impresion-specific queries to the generic mutable DAO base, whose sessionFactory, logger,
 * refresh, addOrder, list and findBySQLRestrictionCriteriaDefault members it calls.
 */
public class ImpresionDAO extends BaseMutableDAOHibernate<Long, Impresion>
implements IImpresionDAO {
    /**
     * Static, so every instance shares it. getImpresionRaw(String) fills it by action alias and
     * stores only rows it found, so an alias with no match is queried again on each call.
     */
    private static final ExpirableCache<String, ImpresionRaw> cacheImpresionRaw = new ExpirableCache<String, ImpresionRaw>(1800000L);

	/**
	 * Tells the generic base which entity class it manages.
	 */
	@Override
	public Class<Impresion> getPersistentClass() {
		return Impresion.class;
	}
	
	
	
	/**
	 * Returns the first ImpresionRaw whose action has this id, or null when there is none. With
	 * several matches the query has no order by, so which one comes first depends on the database.
	 * Unlike the alias overload, this reads the database on every call.
	 */
	public ImpresionRaw getImpresionRaw(Long accion) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery("from ImpresionRaw where accion = :accion");
		query.setLong("accion", accion);
		java.util.List<?> r = query.list();
		if (r == null) {
			return null;
		}
		if (r.size() < 1) {
			return null;
		}
		return (ImpresionRaw) r.get(0);
	}
	
	
	
	/**
	 * Same first-match lookup, narrowed to one print type and bound to entity instances rather
	 * than ids. It also bypasses the cache.
	 */
	public ImpresionRaw getImpresionRaw(TipoImpresion tipoImpresion, SegAccion accion) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery("from ImpresionRaw  where  accion = :a and  tipoImpresion = :t     ");
		query.setEntity("a",accion);
		query.setEntity("t",tipoImpresion);
		List<?> r = query.list();
		if (r == null) {
			return null;
		}
		if (r.size() < 1) {
			return null;
		}
		return (ImpresionRaw) r.get(0);
	}
	
    @Override
    public ImpresionRaw getImpresionRaw(final String aliasAccion) {
        // A cache hit returns without touching the session, so a change to the row in the database
        // is not seen while the entry stays cached.
        ImpresionRaw impresionRaw = ImpresionDAO.cacheImpresionRaw.get(aliasAccion);
        if (impresionRaw == null) {
            Session session = this.sessionFactory.getCurrentSession();
            Query query = session.createQuery("from ImpresionRaw where accion.alias = :alias");
            query.setString("alias", aliasAccion);
            this.logger.debug("getImpresionRaw(Accion: " + aliasAccion + ")");
            final java.util.List<?> r = query.list();
            // A miss returns before the put below, so nothing is cached for an alias that has no
            // row.
            if (r == null) {
                return null;
            }
            if (r.size() < 1) {
                return null;
            }
            impresionRaw = (ImpresionRaw) r.get(0);
            ImpresionDAO.cacheImpresionRaw.put(aliasAccion, impresionRaw);
        }
        return impresionRaw;
    }
	
	
	/**
	 * Lists every ImpresionOperacion of the operation type, in no set order.
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public List<ImpresionOperacion> getImpresionOperacion(
			TipoOperacion tipoOperacion) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery("from ImpresionOperacion where tipoOperacion = :tipoOperacion");
		query.setEntity("tipoOperacion", tipoOperacion);
		return query.list();
	}
	
	   /**
	    * Returns the per-node print rules of the operation type for any of the given nodes,
	    * highest codigoJerarquico first.
	    */
	   @SuppressWarnings("unchecked")
	public List<NodoPorImpresion> getNodosPorImpresion(final TipoOperacion tipoOperacion, final List<Nodo> nodos) {
	        final Session session = this.sessionFactory.getCurrentSession();
	        final Query q = session.createQuery("from NodoPorImpresion where tipoOperaValor.tipoOperacion = :tipoOperacion and nodo in (:nodos) order by nodo.codigoJerarquico desc");
	        q.setEntity("tipoOperacion", (Object)tipoOperacion);
	        q.setParameterList("nodos", (Collection)nodos);
	        return q.list();
	    }
	
   // Obtiene las impresiones de un dispositivo, incluidas las redireccionadas a él
   @SuppressWarnings("unchecked")
    @Deprecated
	public List<Impresion> getImpresiones(long idDispositivo, Short... estados) {
		// Works in two phases. A native query finds the ids routed to the device through
		// assignments, then an HQL query loads the impressions redirected to it. Both feed one
		// HashSet, so an impression found twice appears once, and the merged list is sorted with
		// getImpresionComparator.
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		//Obtengo los id implementando native query
		sb.append("select i.id ");
		sb.append("from impresion i ");
		sb.append("  join puesto_venta pv on pv.id = i.puesto_venta ");
		sb.append("  left join dispositivo_puesto dp ");
		// An assignment with null copia matches any copy count; otherwise it must equal i.copias.
		// For an impression with copias 2, a row with copia null or 2 matches and a row with copia
		// 1 does not.
		sb.append("    on dp.tipo_impresion = i.tipo_impresion and dp.puesto_venta = pv.id and coalesce(dp.copia, i.copias) = i.copias ");
		sb.append("  left join puesto_venta pvp on pv.puesto_venta_padre = pvp.id ");
		// Repeats the same assignment lookup on the parent sales point, giving a fallback device.
		sb.append("  left join dispositivo_puesto dpp on dpp.tipo_impresion = i.tipo_impresion and dpp.puesto_venta = pvp.id and coalesce(dpp.copia, i.copias) = i.copias ");	
		// El left join en conjunto con el is null de la sig. condicion, se usa para que no se tengan en cuenta las impresione redirec.
		sb.append("where i.dispositivo_redireccionado is null ");		
		// The sales point's own assignment wins over the parent's. If dp finds device 7 and dpp
		// finds 9, coalesce yields 7. With no dp row it yields 9, and with neither row the
		// impression is left out.
		sb.append("  and coalesce(dp.dispositivo, dpp.dispositivo) = :idDispositivo ");
        
        
		// A null or empty estados means no state filter. The IN clause is then left out entirely,
		// since an empty list cannot be bound.
		boolean hayEstados = estados != null && estados.length > 0;
		if (hayEstados) {
			sb.append("   and i.estado_impresion in (:estados) ");
		}
		SQLQuery sqlQuery = session.createSQLQuery(sb.toString());
		sqlQuery.setLong("idDispositivo", idDispositivo);
		if (hayEstados) {
			sqlQuery.setParameterList("estados", estados);
		}
		//Obtengo los ids de todas las impresiones
		List<BigInteger> ids = sqlQuery.list();
		Set<Impresion> sets = new HashSet<Impresion>();
		if (!ids.isEmpty()) { 
			List<Long> idsImpresion = new ArrayList<Long>(ids.size());
			for (BigInteger id  : ids) {
				idsImpresion.add(id.longValue());
			}
			try {
				//Luego leo las impresiones por los ids obtenidos
				sb.setLength(0);
				sb.append("select i ");
                sb.append("from Impresion as i ");
                sb.append(" left join fetch i.operacionValor ov ");
                sb.append(" left join fetch ov.operacion o ");
                sb.append(" left join fetch o.puestoVenta ");
                sb.append(" left join fetch o.operacionesValor ov2");
                sb.append(" left join fetch ov2.valor v");
                sb.append(" left join fetch v.situacionIVA ");
				sb.append(" left join fetch i.tipoImpresion ");
				sb.append(" left join fetch i.objUsuarioCreacion ");
				sb.append("where i.id in (:idsImpresion) ");

				// Each id is loaded in its own call through getImpresionesSinErrores. An
				// impression that fails to load is logged and skipped instead of failing the whole
				// list.
				sets.addAll(getImpresionesSinErrores(idsImpresion));	
			
			}
			catch (Exception e) {
				logger.error("Error al obtener las impresiones: " + e.getMessage());
				sets.addAll(getImpresionesSinErrores(idsImpresion));
			}
		}            
		// Redirected impressions are found by dispositivoRedireccionado alone, regardless of any
		// assignment. If this query fails, the error is logged and the result holds only the
		// assignment-routed impressions.
		try {
			sb.setLength(0);
			sb.append("select i ");
			sb.append("from Impresion i ");
			sb.append("  join fetch i.tipoImpresion ");
			sb.append("  join fetch i.objUsuarioCreacion ");
			sb.append("  join fetch i.puestoVenta   ");
			sb.append("  left join fetch i.operacionValor ov ");
			sb.append("  left join fetch ov.operacion o ");
			sb.append("  left join fetch o.puestoVenta ");
			sb.append("  left join fetch o.operacionesValor ov2");
			sb.append("  left join fetch ov2.valor v");
			sb.append("  left join fetch v.situacionIVA ");
			sb.append("where i.dispositivoRedireccionado.id = :idDispositivo ");

			if (hayEstados) {
				sb.append("  and i.estadoImpresion in (:estados) ");
			}
			Query q2 = session.createQuery(sb.toString());
			q2.setLong("idDispositivo", idDispositivo);
			if (hayEstados) {
				q2.setParameterList("estados", estados);
			}
			sets.addAll(q2.list());
		}
		catch (Exception e) {
			logger.error("Error al obtener las impresiones redireccionadas: " + e.getMessage());
		}
		// Turning the set into a list loses any order, which the sort then restores. If sorting
		// throws, for example on a null fechaCreacion, the list is returned unsorted.
		List<Impresion> list = new ArrayList<Impresion>(sets);
		try {
			Collections.sort(list, getImpresionComparator());
		} catch (Exception e) {
			logger.error("Error ordenando impresiones", e);
		}

		return list;
	}

    /**
     * Returns only the ids the first phase of getImpresiones finds: non-redirected impressions
     * whose device, taken from the sales point's assignment or else its parent's, is the given
     * one. Together with getIdsImpresionesRedireccionadas and getImpresiones(Collection), it
     * splits that work into separate steps.
     */
    public Set<Long> getIdsImpresionesNormales(long idDispositivo, Short... estados) {
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		//Obtengo los id implementando native query
		sb.append("select i.id ");
		sb.append("from impresion i ");
		sb.append("  join puesto_venta pv on pv.id = i.puesto_venta ");
		sb.append("  left join dispositivo_puesto dp ");
		sb.append("    on dp.tipo_impresion = i.tipo_impresion and dp.puesto_venta = pv.id and coalesce(dp.copia, i.copias) = i.copias ");
		sb.append("  left join puesto_venta pvp on pv.puesto_venta_padre = pvp.id ");
		sb.append("  left join dispositivo_puesto dpp on dpp.tipo_impresion = i.tipo_impresion and dpp.puesto_venta = pvp.id and coalesce(dpp.copia, i.copias) = i.copias ");	
		// El left join en conjunto con el is null de la sig. condicion, se usa para que no se tengan en cuenta las impresione redirec.
		sb.append("where i.dispositivo_redireccionado is null ");		
		sb.append("  and coalesce(dp.dispositivo, dpp.dispositivo) = :idDispositivo ");
		boolean hayEstados = estados != null && estados.length > 0;
		if (hayEstados) {
			sb.append("   and i.estado_impresion in (:estados) ");
		}
		SQLQuery sqlQuery = session.createSQLQuery(sb.toString());
		sqlQuery.setLong("idDispositivo", idDispositivo);
		if (hayEstados) {
			sqlQuery.setParameterList("estados", estados);
		}
		//Obtengo los ids de todas las impresiones
		List<BigInteger> ids = sqlQuery.list();
		// A Set, so an id that repeats because several assignment rows match is kept once.
		Set<Long> idsImpresion = new HashSet<Long>(ids.size());
		for (BigInteger id  : ids) {
			idsImpresion.add(id.longValue());                    
		}
		return idsImpresion;
	}
	
	/**
	 * Selects the impressions whose redirection column names the device, without consulting any
	 * assignment. It complements getIdsImpresionesNormales, which requires that column to be null.
	 */
	public Set<Long> getIdsImpresionesRedireccionadas(long idDispositivo, Short... estados) {
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		//Obtengo los id implementando native query
		sb.append("select i.id ");
		sb.append("from impresion i ");
		sb.append("where i.dispositivo_redireccionado = :idDispositivo ");		
		boolean hayEstados = estados != null && estados.length > 0;
		if (hayEstados) {
			sb.append("  and i.estado_impresion in (:estados) ");
		}
		SQLQuery sqlQuery = session.createSQLQuery(sb.toString());
		sqlQuery.setLong("idDispositivo", idDispositivo);
		if (hayEstados) {
			sqlQuery.setParameterList("estados", estados);
		}
		//Obtengo los ids de todas las impresiones
		List<BigInteger> ids = sqlQuery.list();
		Set<Long> idsImpresion = new HashSet<Long>(ids.size());
		for (BigInteger id  : ids) {
			idsImpresion.add(id.longValue());                    
		}
		return idsImpresion;		
	}
   	

	/**
	 * Loads the given impressions with their operation, values and print type in one query. For an
	 * empty collection it returns null rather than an empty list, because an empty IN list cannot
	 * be bound.
	 */
	public List<Impresion> getImpresiones(Collection<Long> idsImpresion) {
		Session session = sessionFactory.getCurrentSession();
		if (idsImpresion.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		sb.append("select i ");
		sb.append("from Impresion as i ");
		sb.append(" left join fetch i.operacionValor ov ");
        sb.append(" left join fetch ov.operacion o ");
        sb.append(" left join fetch o.puestoVenta ");
        sb.append(" left join fetch o.operacionesValor ov2");
        sb.append(" left join fetch ov2.valor v");
        sb.append(" left join fetch v.situacionIVA ");
		sb.append(" left join fetch i.tipoImpresion ");
		sb.append(" left join fetch i.objUsuarioCreacion ");
		sb.append("where i.id in (:idsImpresion) ");
		Query q1 = session.createQuery(sb.toString());
		q1.setParameterList("idsImpresion", idsImpresion);
		// Fetch-joining the operacionesValor collection repeats each impression once per joined
		// row, and the HashSet removes those duplicates. The result has no order;
		// ordenarImpresiones can supply one.
		return new ArrayList<Impresion>(new HashSet<Impresion>(q1.list()));
	}
	
	// Leemos las impresiones una a una para saltear las que dan error
	private List<Impresion> getImpresionesSinErrores(List<Long>idsImpresion) {
		logger.warn("Se leerán las impresiones una por una para saltear la que está dando error");
		List<Impresion> list = new ArrayList<Impresion>(idsImpresion.size());
		for (Long idImpresion : idsImpresion) {
			Impresion impresion = getImpresionSinError(idImpresion);
			if (impresion != null) {
				list.add(impresion);
			}
		}
		return list;
	}

	
	/**
	 * Sorts the caller's list in place with getImpresionComparator and returns that same list;
	 * null passes through unchanged.
	 */
	public List<Impresion> ordenarImpresiones(List<Impresion> impresiones) {
		if (impresiones == null) {
			return null;
		}
		Collections.sort(impresiones, getImpresionComparator());
		return impresiones;
	}

	/**
	 * Loads one impression with its associations. Any failure, including an empty result where
	 * get(0) throws, is logged and returned as null.
	 */
	@Deprecated
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	private Impresion getImpresionSinError(Long idImpresion) {
		Session session = sessionFactory.getCurrentSession();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select i ");
			sb.append("from Impresion as i ");
			sb.append(" left join fetch i.operacionValor ov ");
            sb.append(" left join fetch ov.operacion o ");
            sb.append(" left join fetch o.puestoVenta ");
            sb.append(" left join fetch o.operacionesValor ov2");
            sb.append(" left join fetch ov2.valor v");
            sb.append(" left join fetch v.situacionIVA ");
			sb.append(" left join fetch i.tipoImpresion ");
			sb.append(" left join fetch i.objUsuarioCreacion ");
			sb.append("where i.id = :idImpresion ");
			// Clearing evicts every entity the current session holds, so objects loaded earlier in
			// the same transaction are detached and their unflushed changes are dropped.
			session.clear();
			Query qy = session.createQuery(sb.toString());
			qy.setLong("idImpresion", idImpresion);
			List<Impresion> listx = qy.list();
			Impresion imp = listx.get(0);
			// The loaded impression is passed to the inherited refresh before being returned.
			refresh(imp);
			return imp;
		
			
		} catch (Exception e ) {
			logger.error("Error obteniendo Impresion con id " + idImpresion + ": " + e.getMessage(), e);
			return null;
		}
	}
	
	
	/**
	 * Same load as getImpresionSinError but without the error guard, so an exception reaches the
	 * caller. A missing id makes uniqueResult return null, and that null is passed to refresh.
	 */
	public Impresion getImpresion(Long idImpresion) {
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		sb.append("select i ");
		sb.append("from Impresion as i ");
		sb.append(" left join fetch i.operacionValor ov ");
        sb.append(" left join fetch ov.operacion o ");
        sb.append(" left join fetch o.puestoVenta ");
        sb.append(" left join fetch o.operacionesValor ov2");
        sb.append(" left join fetch ov2.valor v");
        sb.append(" left join fetch v.situacionIVA ");
		sb.append(" left join fetch i.tipoImpresion ");
		sb.append(" left join fetch i.objUsuarioCreacion ");
		sb.append("where i.id = :idImpresion ");
		// As in getImpresionSinError, this detaches everything the session holds.
		session.clear();
		Query qy = session.createQuery(sb.toString());
		qy.setLong("idImpresion", idImpresion);
		Impresion imp = (Impresion)qy.uniqueResult();
		refresh(imp);
		return imp;
	}
	
	// Obtiene las impresiones del nodo que no tienen asignado un dispositivo
	@SuppressWarnings("unchecked")
	public List<Impresion> getImpresionesSinDisp(Nodo nodo, Short... estados) {
		// Works by exclusion. The native query collects the node's non-redirected impressions that
		// do resolve to some device through an assignment. The HQL query then returns the node's
		// impressions in the given states whose ids are not among them.
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		//Obtengo los id implementando native query
		sb.append("select i.id ");
		sb.append("from impresion i ");
		sb.append("  join puesto_venta pv on pv.id = i.puesto_venta ");
		sb.append("  left join dispositivo_puesto dp ");
		sb.append("    on dp.tipo_impresion = i.tipo_impresion and dp.puesto_venta = pv.id and coalesce(dp.copia, i.copias) = i.copias ");
		sb.append("  left join puesto_venta pvp on pv.puesto_venta_padre = pvp.id ");
		sb.append("  left join dispositivo_puesto dpp on dpp.tipo_impresion = i.tipo_impresion and dpp.puesto_venta = pvp.id and coalesce(dpp.copia, i.copias) = i.copias ");	
		// El left join en conjunto con el is null de la sig. condicion, se usa para que no se tengan en cuenta las impresione redirec.
		sb.append("where i.dispositivo_redireccionado is null ");		
		sb.append(" and i.nodo_creacion = :nodo ");
		// Unlike getImpresiones, any device counts here, because these are the ids to exclude.
		sb.append("  and coalesce(dp.dispositivo, dpp.dispositivo) is not null ");
		boolean hayEstados = estados != null && estados.length > 0;
		if (hayEstados) {
	        sb.append("   and i.estado_impresion in (:estados) ");
		}
		SQLQuery sqlQuery = session.createSQLQuery(sb.toString());
		// The native query binds the node's id as a long, while the HQL query below binds the
		// entity itself.
		sqlQuery.setLong("nodo", nodo.getId());
		if (hayEstados) {
		    sqlQuery.setParameterList("estados", estados);
		}
		//Obtengo los ids de todas las impresiones
		List<BigInteger> ids = sqlQuery.list();
		Set<Impresion> sets = new HashSet<Impresion>();
		List<Long> idsImpresion = new ArrayList<Long>(ids.size());
		if (!ids.isEmpty()) { 
			for (BigInteger id  : ids) {
				idsImpresion.add(id.longValue());                    
			}
		} 
		sb.setLength(0);
		sb.append("select i ");
		sb.append("from Impresion as i ");
		sb.append(" left join fetch i.operacionValor ov ");
        sb.append(" left join fetch ov.operacion o ");
        sb.append(" left join fetch o.puestoVenta ");
        sb.append(" left join fetch o.operacionesValor ov2");
        sb.append(" left join fetch ov2.valor v");
        sb.append(" left join fetch v.situacionIVA ");
		sb.append(" left join fetch i.tipoImpresion ");
		sb.append(" left join fetch i.objUsuarioCreacion ");
		sb.append(" where i.nodoCreacion = :nodo ");
		if (hayEstados) {
			sb.append(" and i.estadoImpresion in (:estados) ");
		}
		// The not in clause is added only when there are ids, since an empty IN list is not valid
		// SQL. With no ids, every impression of the node in the given states is returned.
		if (!ids.isEmpty()) {
			sb.append(" and i.id not in (:idsImpresion)  ");
		}
		Query q1 = session.createQuery(sb.toString());
		q1.setEntity("nodo", nodo);
		if (hayEstados) {
			q1.setParameterList("estados", estados);
		}

		if (!ids.isEmpty()) {
			q1.setParameterList("idsImpresion", idsImpresion);
		}
		
		sets.addAll(q1.list());
		List<Impresion> list = new ArrayList<Impresion>(sets);
		// Sorted with the same comparator used for device queues.
		Collections.sort(list, getImpresionComparator());
		return list;
	}
	
	@Deprecated
	@SuppressWarnings("unchecked")
	public List<Impresion> getImpresionesOldSpool(long idDispositivo, Short... estados) {
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		sb.append("select i ");
		sb.append("from Impresion as i, ");
		sb.append("     DispositivoPuesto as dp ");
		sb.append("  join fetch i.tipoImpresion ");
		sb.append("  join fetch i.objUsuarioCreacion ");
		sb.append("  join fetch i.puestoVenta   ");
		sb.append("  left join fetch i.operacionValor ov ");
        sb.append("  left join fetch ov.operacion o ");
        sb.append("  left join fetch o.puestoVenta ");
        sb.append("  left join fetch o.operacionesValor ov2");
        sb.append("  left join fetch ov2.valor v");
        sb.append("  left join fetch v.situacionIVA ");
		sb.append("where dp.tipoImpresion     = i.tipoImpresion ");
		sb.append("  and dp.puestoVenta       = i.puestoVenta   ");
		sb.append("  and dp.dispositivo.id    = :idDispositivo  ");
		sb.append("  and coalesce(dp.copia,i.copias) = i.copias ");
		sb.append("  and i.dispositivoRedireccionado is null ");

		if (estados != null && estados.length > 0) {
			sb.append("  and i.estadoImpresion in (:estados) ");
		}
		// Binding the parameters before sb is reset is required: the query has already been
		// created from the first text, so reusing the builder afterwards does not affect q1.
		Query q1 = session.createQuery(sb.toString());
		q1.setLong("idDispositivo", idDispositivo);
		if (estados != null && estados.length > 0) {
			q1.setParameterList("estados", estados);
		}
		
		sb.setLength(0);
		sb.append("select i ");
		sb.append("from Impresion i ");
		sb.append("  join fetch i.tipoImpresion ");
		sb.append("  join fetch i.objUsuarioCreacion ");
		sb.append("  join fetch i.puestoVenta   ");
		sb.append("  left join fetch i.operacionValor ov ");
        sb.append("  left join fetch ov.operacion o ");
        sb.append("  left join fetch o.puestoVenta ");
        sb.append("  left join fetch o.operacionesValor ov2");
        sb.append("  left join fetch ov2.valor v");
        sb.append("  left join fetch v.situacionIVA ");
		sb.append("where i.dispositivoRedireccionado.id = :idDispositivo ");

		if (estados != null && estados.length > 0) {
			sb.append("  and i.estadoImpresion in (:estados) ");
		}
		Query q2 = session.createQuery(sb.toString());
		q2.setLong("idDispositivo", idDispositivo);
		if (estados != null && estados.length > 0) {
			q2.setParameterList("estados", estados);
		}
		
		Set<Impresion> sets = new HashSet<Impresion>();
		sets.addAll(q1.list());
		sets.addAll(q2.list());
		List<Impresion> list = new ArrayList<Impresion>(sets);
		Collections.sort(list, getImpresionComparator());
		return list;
	}

	/**
	 * Orders by estadoImpresion ascending, then impressions with a padre before those without,
	 * then prioridad ascending, then older fechaCreacion first. For two state-1 impressions with
	 * no padre and prioridad 2 and 1, the prioridad-1 one sorts first. If both had prioridad 1,
	 * the earlier-created one would.
	 */
	private Comparator<Impresion> getImpresionComparator() {
		return new Comparator<Impresion>() {
			public int compare(Impresion o1, Impresion o2) {
				if (o1.getEstadoImpresion() > o2.getEstadoImpresion()) {
					return 1;
				}
				if (o1.getEstadoImpresion() < o2.getEstadoImpresion()) {
					return -1;
				}
				// A null padre sorts after a non-null one: o1 without padre against o2 with padre
				// gives 1.
				if (o1.getPadre() == null && o2.getPadre() != null) {
					return 1;
				}
				if (o1.getPadre() != null && o2.getPadre() == null) {
					return -1;
				}
				if (o1.getPrioridad() > o2.getPrioridad()) {
					return 1;
				}
				if (o1.getPrioridad() < o2.getPrioridad()) {
					return -1;
				}
				if (o1.getFechaCreacion().getTimeInMillis() > o2.getFechaCreacion().getTimeInMillis()) {
					return 1;
				}
				if (o1.getFechaCreacion().getTimeInMillis() < o2.getFechaCreacion().getTimeInMillis()) {
					return -1;
				}
				return 0;
			}
		};
	}
	
	/**
	 * Builds a raw SQL restriction on the criteria's root alias this_, with estado and device id
	 * written into the text. It takes impressions either redirected to the device or assigned to
	 * it through their sales point. With no estado it orders by estadoImpresion first; with one
	 * estado that key is dropped, since every row shares the state.
	 */
	@Deprecated
	public List<Impresion> getImpresionesOLD(long idDispositivo, Short estado) {
		StringBuilder sb = new StringBuilder();
		sb.append("this_.id in (select i.id ");
		sb.append(" from impresion i ");
		sb.append("  join dispositivo_puesto dp on ");
		sb.append("	   dp.tipo_impresion = i.tipo_impresion and ");
		sb.append("	   dp.puesto_venta = i.puesto_venta ");
		sb.append(" where ");
		if (estado != null) {
			sb.append("  i.estado_impresion = "+ estado + " and ");
		}
		sb.append("  (i.dispositivo_redireccionado = " + idDispositivo + " or ");
		sb.append("  (dp.dispositivo = " + idDispositivo + " and i.dispositivo_redireccionado is null)) )");
		String restriction = sb.toString();
		
		Criteria criteria = findBySQLRestrictionCriteriaDefault(restriction);
		if (estado != null) {
			criteria = addOrder(criteria, "prioridad");
			criteria = addOrder(criteria, "fechaCreacion");
		}
		else {
			criteria = addOrder(criteria, "estadoImpresion");
			criteria = addOrder(criteria, "prioridad");
			criteria = addOrder(criteria, "fechaCreacion");
		}

		return list(criteria, false);
	}	
	
	/**
	 * Native variant of the same lookup with bound parameters, mapped to Impresion through
	 * addEntity. Its ordering mirrors getImpresionesOLD.
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public List<Impresion> getImpresionesVERYOLD(long dispositivo, Short estado) {
		// TODO REVISAR ESTO
		StringBuilder sb = new StringBuilder();
		sb.append("select i.* ");
		sb.append(" from impresion i ");
		sb.append("  join dispositivo_puesto dp on ");
		sb.append("	   dp.tipo_impresion = i.tipo_impresion and ");
		sb.append("	   dp.puesto_venta = i.puesto_venta ");
		sb.append(" where ");
		sb.append("  (i.dispositivo_redireccionado = :idDispositivo or ");
		sb.append("  (dp.dispositivo = :idDispositivo and i.dispositivo_redireccionado is null)) ");
		if (estado == null) {
			sb.append(" order by i.estado_impresion, i.prioridad, i.fecha_creacion");
		} else {
			sb.append(" and i.estado_impresion = :estado ");
			sb.append(" order by i.prioridad, i.fecha_creacion");
		}
		Session session = sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery(sb.toString());
		query.addEntity(Impresion.class);
		query.setLong("idDispositivo", dispositivo);
		if (estado != null) {
			query.setShort("estado", estado);
		}

		return query.list();
	}

	/**
	 * Output parameters: appends every TipoImpresion, and the node's assignments with device,
	 * sales point and print type fetched, to the caller's lists without clearing them first.
	 */
	public void fillAsignacion(Nodo nodo, List<DispositivoPuesto> dispositivosPuesto, List<TipoImpresion> tiposImpresion) {
		Session session = sessionFactory.getCurrentSession();
		
		tiposImpresion.addAll(session.createQuery("from TipoImpresion").list());
		dispositivosPuesto.addAll(session.createQuery("from DispositivoPuesto dp  join fetch dp.dispositivo  join fetch dp.puestoVenta pv  join fetch dp.tipoImpresion where pv.nodoCreacion = :nodo").setEntity("nodo", nodo).list());
	}
	
	/**
	 * A null device marks an assignment for deletion; any other assignment is inserted or updated,
	 * in list order.
	 */
	public void setAsignacion(List<DispositivoPuesto> asignaciones) {
		Session session = sessionFactory.getCurrentSession();
		
		for (DispositivoPuesto a : asignaciones) {
			if (a.getDispositivo() == null) {
				session.delete(a);
			} else {
				session.saveOrUpdate(a);
			}
		}
	}
	
	/**
	 * Returns the template configured for the device and value type, or null when there is none.
	 * Two matching rows make uniqueResult throw.
	 */
	public Plantilla getPlantilla(Dispositivo dispositivo, TipoValorBase tipoValor) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery(
				"select dp " +
						"  from DispositivoPlantilla dp " +
						"  join fetch dp.plantilla " +
						"       where   dp.tipoValor   = :tipoValor " +
						"  AND   dp.dispositivo = :dispositivo ");
		query.setEntity("dispositivo", dispositivo);
		query.setEntity("tipoValor", tipoValor);
		DispositivoPlantilla dp = (DispositivoPlantilla)query.uniqueResult();
		return (dp == null) ? null : dp.getPlantilla();
	}
	
	// TODO: sacar esto
	public void fillConfiguracion(Nodo nodo, List<DispositivoPlantilla> dispositivosPlantilla, List<TipoValorBase> tiposValor) {
		// Appends the distinct value types that have at least one printable TipoOperaValor, then
		// appends the node's templates on active devices for those types.
		Session session = sessionFactory.getCurrentSession();
		
		tiposValor.addAll(session.createQuery("select distinct tv from TipoOperaValor tov join tov.tipoValor tv  where tov.imprimible = true order by tv").list());
		// Guards the IN clause against an empty list. With no printable value types, the template
		// list is left untouched.
		if (!tiposValor.isEmpty()) {
			dispositivosPlantilla.addAll(session.createQuery("from DispositivoPlantilla dp  join fetch dp.plantilla  join fetch dp.dispositivo d  join fetch dp.tipoValor where d.nodoCreacion = :nodo and dp.tipoValor in (:tiposValor)  and d.estado = " + Estado.ACTIVO).setEntity("nodo", nodo).setParameterList("tiposValor", tiposValor).list());
		}
	}

	/**
	 * Mirror of setAsignacion: a null plantilla deletes the row; otherwise it is saved or updated.
	 */
	public void setConfiguracion(List<DispositivoPlantilla> configuraciones) {
		Session session = sessionFactory.getCurrentSession();

		for (DispositivoPlantilla a : configuraciones) {
			if (a.getPlantilla() == null) {
				session.delete(a);
			} else {
				session.saveOrUpdate(a);
			}
		}
	}
	
	/**
	 * Returns the single rule for the print, operation and value types, or null. More than one
	 * match makes uniqueResult throw.
	 */
	@Deprecated
	public ImpresionOperacion getImpresionOperacion(TipoImpresion tipoImpresion, TipoOperacionBase tipoOperacion, TipoValorBase tipoValor) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery(
				"from  ImpresionOperacion " +
				       "where   tipoImpresion = :ti " +
				       "and   tipoOperacion = :to " +
				       "and   tipoValor     = :tv     " );
		query.setEntity("ti", tipoImpresion);
		query.setEntity("to", tipoOperacion);
		query.setEntity("tv", tipoValor);
		return (ImpresionOperacion) query.uniqueResult();
	}
	
	/**
	 * Lists the per-node print rules matching all three types, across every node, in no set order.
	 */
	public List<NodoPorImpresion> getNodosPorImpresion(final TipoImpresion tipoImpresion, final TipoOperacionBase tipoOperacion, final TipoValorBase tipoValor) {
        final Session session = this.sessionFactory.getCurrentSession();
        final Query q = session.createQuery("from NodoPorImpresion where tipoImpresion = :tipoImpresion and tipoOperaValor.tipoOperacion = :tipoOperacion and tipoOperaValor.tipoValor = :tipoValor");
        q.setEntity("tipoImpresion",(Object)tipoImpresion);
        q.setEntity("tipoOperacion", (Object)tipoOperacion);
        q.setEntity("tipoValor", (Object)tipoValor);
        return q.list();
    }

	/**
	 * Obtiene el dispositivo asignado al puesto de venta para el tipo de operación y el tipo de valor.
	 */
	@Deprecated
	public Dispositivo getDispositivo(PuestoVentaThin puestoVenta, TipoOperacion tipoOperacion, TipoValor tipoValor) {
		// Resolves the device through ImpresionOperacion: it takes a print type the operation and
		// value types map to that has an assignment on the sales point. coalesce(copia,0) = 0
		// keeps rows with copia null or 0. If several print types match, uniqueResult throws.
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery(
				" select p.dispositivo         " +
				  "  from DispositivoPuesto  as p,        " +
				  "       ImpresionOperacion as o  " +
				  "  where   o.tipoImpresion = p.tipoImpresion  " +
				  "  and   o.tipoOperacion = :tipoOperacion  " +
				  "  and   o.tipoValor     = :tipoValor       " +
				  "  and   p.puestoVenta   = :puestoVenta    " +
				  /* Solo se considera la asignación que no es de copia */
				  "  and   coalesce(p.copia,0) = 0 ");
		
		query.setEntity("puestoVenta", puestoVenta);
		query.setEntity("tipoOperacion", tipoOperacion);
		query.setEntity("tipoValor", tipoValor);
		return (Dispositivo)query.uniqueResult();
	}
	
	/**
	 * Same non-copy rule, matched by sales point id and print type. Returns null when nothing is
	 * assigned; several matches make uniqueResult throw.
	 */
	public Dispositivo getDispositivo(Entidad puestoVenta, TipoImpresion tipoImpresion) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery(
			  "select p.dispositivo " +
			  " from DispositivoPuesto as p" +
			  " where p.puestoVenta.id = :idPuestoVenta" +
			  " and p.tipoImpresion = :tipoImpresion" +
			  /* Solo se considera la asignación que no es de copia */
			  " and coalesce(p.copia,0) = 0");
		query.setLong("idPuestoVenta", puestoVenta.getId());
		query.setEntity("tipoImpresion", tipoImpresion);
		return (Dispositivo)query.uniqueResult();    
	}

	/**
	 * Wraps the list in a HashSet; an empty set means no link exists between the value type and
	 * the device type.
	 */
	@SuppressWarnings("unchecked")
	public Set<TipoValorTipoDispositivo> getTipoValorTipoDispositivo(
			TipoValor tipoValor, TipoDispositivo tipoDispositivo) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery("from TipoValorTipoDispositivo where tipoValor  = :tipoValor and    " +
				  											   "         tipoDispositivo = :tipoDispositivo ");
		query.setEntity("tipoValor",tipoValor);
		query.setEntity("tipoDispositivo",tipoDispositivo);
		return new HashSet<TipoValorTipoDispositivo>(query.list());
	}

	public Integer purgeOldData(Nodo nodo, Calendar fechaHasta, Short[] estados) {
		Session session = sessionFactory.getCurrentSession();
		// Both conditions apply on top of estados: a row needs a state in estados and also either
		// state 4, 5 or 8, or a codificacion different from the constant. A row with no
		// operacionValor yields no codificacion, so the comparison is unknown in SQL and only
		// state 4, 5 or 8 makes it eligible.
		Query query = session.createQuery(
		/* Criterio para borrado de impresiones
		   ------------------------------------------------------------------------------------------
		    . que sea del nodo
		    . que tenga alguno de los estados indicados
		    . que tenga una fecha de creación menor a la indicada
		    . que no sea padre de otra impresión
		    . que tenga estado 4, 5 u 8 o comprobante no fiscal
		*/
				"delete from Impresion i " +
				"where i.nodoCreacion = :nodo " +
				"and i.estadoImpresion in (:estado) " +
				"and i.fechaCreacion < :fechaHasta " +
				"and not exists (select 1 from Impresion where padre.id = i.id) " +
				"and ((i.estadoImpresion in (4,5,8)) or " +
				" ((select v2.codificacion from Impresion i2 " +
				"  join i2.operacionValor ov2 join ov2.valor v2 where i.id = i2.id) <> '9999999999999999'))");
		query.setEntity("nodo", nodo);
		query.setParameterList("estado", estados);
		query.setCalendar("fechaHasta", fechaHasta);
		int rowsDeleted = 0;
 		int rowsAffected;
		// Deletes in repeated passes, because a row that is still padre of another is protected
		// until its children go. For a chain where C's padre is B and B's padre is A, all
		// otherwise eligible: pass one deletes C, pass two B, pass three A, and the fourth deletes
		// nothing, ending the loop and returning 3.
		do {
			rowsAffected = query.executeUpdate();
			rowsDeleted += rowsAffected;
		}while (rowsAffected > 0);
		return rowsDeleted;
	}

	/**
	 * The same repeated-pass purge without a state filter. Here reimpresion or a missing
	 * operacionValor also makes a row eligible.
	 */
	public Integer purgeOldData(Nodo nodo, Calendar fechaHasta) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery(
		/* Criterio para borrado de impresiones
		   -------------------------------------------------
		    . que sea del nodo
		    . que tenga una fecha de creación menor a la indicada
		    . que no sea padre de otra impresión
		    . que sea una reimpresión, no tenga operación valor o tenga comprobante no fiscal
		*/
			"delete from Impresion i " +
				"where i.nodoCreacion = :nodo " +
				"and i.fechaCreacion < :fechaHasta " +
				"and not exists (select 1 from Impresion where padre.id = i.id) " +
				"and ((i.reimpresion=true) or " +
				 "(i.operacionValor is null) or " +
				" ((select v2.codificacion from Impresion i2 " +
				"  join i2.operacionValor ov2 join ov2.valor v2 where i.id = i2.id) <> '9999999999999999'))");
		query.setEntity("nodo", nodo);
		query.setCalendar("fechaHasta", fechaHasta);
		int rowsDeleted = 0;
 		int rowsAffected;
		do {
			rowsAffected = query.executeUpdate();
			rowsDeleted += rowsAffected;
		}while (rowsAffected > 0);
		return rowsDeleted;
	}

	/**
	 * Devuelve la cantidad de impresiones pendientes (ni impresas ni eliminadas) de la rendición.
	 */
	public Long hayPendientes(String rendicion, List<Entidad> cajas) {
		// A null rendicion counts impressions whose value has no rendition number, not all
		// impressions. A null or empty cajas list skips the cash-box filter. The inner joins leave
		// out impressions without operacionValor.
		Session session = sessionFactory.getCurrentSession();

		boolean filtrarPorCajas = cajas != null && !cajas.isEmpty();
		
		StringBuffer hqlPendientes = new StringBuffer();
		
		hqlPendientes.append("select count(*)")
		.append(" from Impresion i")
		.append(" join i.operacionValor ov")
		.append(" join ov.operacion o")
		.append(" join ov.valor v")
		.append(" where i.estadoImpresion not in (:impreso,:eliminado)");
		
		if (rendicion != null){
			hqlPendientes.append(" and v.numeroRendicion = :rendicion");
		}else{
			hqlPendientes.append(" and v.numeroRendicion is null");
		}
		
		if (filtrarPorCajas){
			hqlPendientes.append(" and o.caja in (:cajas)");
		}
		
		Query queryHayPendientes = session.createQuery(hqlPendientes.toString());
		
		if (rendicion != null){
			queryHayPendientes.setString("rendicion", rendicion);
		}
		if (filtrarPorCajas){
			queryHayPendientes.setParameterList("cajas", cajas);
		}
		// Binds 4 as impreso and 5 as eliminado, so rows in either state are not counted.
		queryHayPendientes.setShort("impreso", (short) 4);
		queryHayPendientes.setShort("eliminado", (short) 5);
		return (Long)queryHayPendientes.uniqueResult();
	}

	/**
	 * Copies every ImpresionOperacion row into nodo_por_impresion for the node, matched to its
	 * TipoOperaValor by operation and value type, with ids drawn from the nodo_por_impresion_sq
	 * sequence. impresiones is copias + 1, so a rule with 1 copy becomes 2. A null es_copia
	 * becomes false and puesto_venta stays null. Nothing skips rows already imported, so a second
	 * call inserts them again. Returns the inserted row count.
	 */
	public Integer importOldConfig(Nodo nodo) {
		Session session = sessionFactory.getCurrentSession();
		String sql = "INSERT INTO nodo_por_impresion(id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia, puesto_venta)" +
					"SELECT nextval('nodo_por_impresion_sq'), :idNodo, tipo_impresion, tov.id, copias+1, CASE WHEN es_copia IS NULL THEN false ELSE es_copia END, null " +
					"FROM impresion_operacion io " +
					" JOIN tipo_opera_valor tov ON io.tipo_valor = tov.tipo_valor and io.tipo_operacion = tov.tipo_operacion;";
		SQLQuery query = session.createSQLQuery(sql);
		query.setInteger("idNodo", nodo.getId().intValue());
		return query.executeUpdate();
	}
	
	@SuppressWarnings("unchecked")

	public Map<Short, Long> getPendientes(Nodo nodo, Calendar fechaHasta) {
		Session session = sessionFactory.getCurrentSession();
		Map<Short, Long> mapPend = new HashMap<Short, Long>();
		
		StringBuffer hqlPendientes = new StringBuffer();
		
		hqlPendientes.append("select estadoImpresion, count(*)")
			.append(" from Impresion i")
			.append(" where i.fechaCreacion < :fechaHasta ")
			.append(" and i.nodoCreacion = :nodo ")
			.append(" group by i.estadoImpresion");
		
		Query queryHayPendientes = session.createQuery(hqlPendientes.toString());
		queryHayPendientes.setEntity("nodo",nodo);
		queryHayPendientes.setCalendar("fechaHasta", fechaHasta);
		for (Object[] row : (List<Object[]>)queryHayPendientes.list()){
			mapPend.put((Short)row[0], (Long)row[1]);
		}
		return mapPend;
	}



	/**
	 * Native grouping by value type, state, padre and codificacion. The left joins keep
	 * impressions with no operacionValor, which come back with null description and codificacion.
	 */
	public List<ImpresionesPendientes> getListaPendientes(Nodo nodo, Calendar fechaHasta) {
		Session session = sessionFactory.getCurrentSession();
		List<ImpresionesPendientes> impresionesPendientes = new ArrayList<ImpresionesPendientes>();
		
		StringBuffer sqlPendientes = new StringBuffer();
		
		sqlPendientes.append("select tv.descripcion,i.estado_impresion,i.padre,v.codificacion,count(*)")
		.append(" from impresion i")
		.append(" left join operacion_valor ov  on ov.id = i.operacion_valor")
		.append(" left join valor v  on v.id = ov.valor")
		.append(" left join tipo_valor tv on tv.id = v.tipo_valor")
		.append(" where i.nodo_creacion = :nodo ")
		.append(" and i.fecha_creacion < :fechaHasta ")
		.append(" group by i.estado_impresion, tv.id, i.padre, v.codificacion")
			.append(" order by tv.nombre_corto, i.estado_impresion");
		
		SQLQuery sqlQuery = session.createSQLQuery(sqlPendientes.toString());
		sqlQuery.setLong("nodo", nodo.getId());
		sqlQuery.setCalendar("fechaHasta", fechaHasta);

			
		for (Object[] row : (List<Object[]>)sqlQuery.list()){
			ImpresionesPendientes impPend = new ImpresionesPendientes();
			// Null columns become empty strings or zero, so the DTO holds no null. padre and the
			// count are cast to BigInteger.
			impPend.setDescripcion((row[0] != null) ? row[0].toString():"");
			impPend.setEstado((row[1] != null) ? (short)row[1]:(short)0);
			impPend.setPadre((row[2] != null) ? (BigInteger)row[2]: new BigInteger("0"));
			impPend.setCodificacion((row[3] != null) ? row[3].toString():"");
			impPend.setCantidad((row[4] != null) ? (BigInteger)row[4]: new BigInteger("0"));
			impresionesPendientes.add(impPend);
		}
		
		
		return impresionesPendientes;
	}
	
	/**
	 * Counts exactly the rows the two-argument purgeOldData would delete on its first pass. It
	 * does not include parents that later passes would remove.
	 */
	public Long getTotalImpresionesPendientes(Nodo nodo, Calendar fechaHasta) {
		Session session = sessionFactory.getCurrentSession();	
			Query query = session.createQuery("select count(*) from Impresion i " +
					"where i.nodoCreacion = :nodo " +
					"and i.fechaCreacion < :fechaHasta " +
					"and not exists (select 1 from Impresion where padre.id = i.id) " +
					"and ((i.reimpresion=true) or " +
					 "(i.operacionValor is null) or " +
					" ((select v2.codificacion from Impresion i2 " +
					"  join i2.operacionValor ov2 join ov2.valor v2 where i.id = i2.id) <> '9999999999999999'))");
			query.setEntity("nodo", nodo);
			query.setCalendar("fechaHasta", fechaHasta);
			return (Long)query.uniqueResult();
	}
	
	/**
	 * Counts impressions whose codificacion equals the constant the purges compare against. Those
	 * without operacionValor are never counted, because the subquery yields no row.
	 */
	public Long getPendientesFiscales(Nodo nodo, Calendar fechaHasta) {
		Session session = sessionFactory.getCurrentSession();
		StringBuffer hqlPendientes = new StringBuffer();
		
		hqlPendientes.append("select count(*)")
			.append(" from Impresion i")
			.append(" where i.fechaCreacion < :fechaHasta")
			.append(" and i.nodoCreacion = :nodo")
			.append(" and (select v2.codificacion from Impresion i2 join i2.operacionValor ov2 join ov2.valor v2 where i.id = i2.id) = '9999999999999999'");
		
		Query queryHayPendientes = session.createQuery(hqlPendientes.toString());
		queryHayPendientes.setEntity("nodo",nodo);
		queryHayPendientes.setCalendar("fechaHasta", fechaHasta);
		return (Long)queryHayPendientes.uniqueResult();
	}

	/**
	 * Counts the node's impressions that are padre of at least one other; the purges cannot delete
	 * these while children remain.
	 */
	public Long getPendientesConPadre(Nodo nodo, Calendar fechaHasta) {
		Session session = sessionFactory.getCurrentSession();
		StringBuffer hqlPendientes = new StringBuffer();
		
		hqlPendientes.append("select count(*)")
			.append(" from Impresion i")
			.append(" where i.fechaCreacion < :fechaHasta")
			.append(" and i.nodoCreacion = :nodo")
			.append(" and exists (select 1 from Impresion where padre.id = i.id)");
		
		Query queryHayPendientes = session.createQuery(hqlPendientes.toString());
		queryHayPendientes.setEntity("nodo",nodo);
		queryHayPendientes.setCalendar("fechaHasta", fechaHasta);
		return (Long)queryHayPendientes.uniqueResult();
	}
	
	/**
	 * Like getTotalImpresionesPendientes but without the reimpresion and missing-operacionValor
	 * alternatives, so an impression without operacionValor is not counted here.
	 */
	public Long getPendientesABorrar(Nodo nodo, Calendar fechaHasta) {
		Session session = sessionFactory.getCurrentSession();
		StringBuffer hqlPendientes = new StringBuffer();
		
		hqlPendientes.append("select count(*)")
			.append(" from Impresion i")
			.append(" where i.fechaCreacion < :fechaHasta")
			.append(" and i.nodoCreacion = :nodo")
			.append(" and not exists (select 1 from Impresion where padre.id = i.id)")
			.append(" and (select v2.codificacion from Impresion i2 join i2.operacionValor ov2 join ov2.valor v2 where i.id = i2.id) <> '9999999999999999'");
		
		Query queryHayPendientes = session.createQuery(hqlPendientes.toString());
		queryHayPendientes.setEntity("nodo",nodo);
		queryHayPendientes.setCalendar("fechaHasta", fechaHasta);
		return (Long)queryHayPendientes.uniqueResult();
	}

	/**
	 * Devuelve, para cada tipo de impresión de lstTipoImp, la cantidad de asignaciones a dispositivos
	 * en los puestos del nodo. Si un tipo de impresión no está en el mapa, no fue asignado a un dispositivo.
	 */
	@SuppressWarnings("unchecked")
    public Map<Long, Long> getTipoImpresionSinDisp(Nodo nodo, List<Long> lstTipoImp) {
        Session session = this.sessionFactory.getCurrentSession();
        Map<Long, Long> mapTipImp = new HashMap<Long, Long>();
        
        StringBuffer hqltipoImpresion = new StringBuffer();
        
        // The left join on puestoVenta acts as an inner join, because the where clause on
        // pv.nodoCreacion drops rows with no sales point.
        hqltipoImpresion.append("select dp.tipoImpresion.id, count(*) ")
            .append(" from DispositivoPuesto dp")
            .append(" left join dp.puestoVenta pv ")
   			.append(" where pv.nodoCreacion = :nodo ")
		    .append(" and dp.tipoImpresion.id in (:tipoImpr) ")
        	.append(" group by dp.tipoImpresion.id ");
        
        final Query querytipoImpresion = session.createQuery(hqltipoImpresion.toString());
        querytipoImpresion.setEntity("nodo",(Object)nodo);
        querytipoImpresion.setParameterList("tipoImpr", (Collection)lstTipoImp);
        for (final Object[] row : (List<Object[]>)querytipoImpresion.list()) {
            mapTipImp.put((Long)row[0], (Long)row[1]);
        }
        return mapTipImp;
	
    }

	/**
	 * Bulk HQL update that goes straight to the database. It returns the affected row count, 0
	 * when no impression has that id. Any Impresion already loaded in the session keeps its old
	 * state and response until refreshed.
	 */
	public int updateImpresion(Long idImpresion, short estadoImpresion,	String respuestaImpresora) {
		Session session = sessionFactory.getCurrentSession();
		Query hqlUpdate = session.createQuery("update Impresion set estadoImpresion = :estadoImpresion, respuestaImpresora = :respuestaImpresora where id = :idImpresion");
		hqlUpdate.setShort("estadoImpresion", estadoImpresion);
		hqlUpdate.setString("respuestaImpresora", respuestaImpresora);
		hqlUpdate.setLong("idImpresion", idImpresion);

		return hqlUpdate.executeUpdate();
	}	

}
