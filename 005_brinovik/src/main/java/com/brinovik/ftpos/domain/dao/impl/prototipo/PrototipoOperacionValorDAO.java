/*
 * Data access for PrototipoOperacionValor entries, offering two lookups: a Criteria-based find and
 * an HQL-based findActivos. Both reject a null or empty node collection with
 * IllegalArgumentException. Both treat a null column on an entry as "any". A given tipoOperacion,
 * subTipoValor, entity set or group set matches entries holding that value or a null, while a
 * missing filter matches only the null entries. find builds on the overridden createCriteria, so
 * its fetch settings apply there, whereas findActivos writes its own joins in the query text.
 */
package com.brinovik.ftpos.domain.dao.impl.prototipo;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.prototipo.IPrototipoOperacionValorDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.prototipos.modelo.PrototipoOperacionValor;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class PrototipoOperacionValorDAO extends BaseMutableDAOHibernate<Long, PrototipoOperacionValor>
									implements IPrototipoOperacionValorDAO {
	
	@Override
	public Class<PrototipoOperacionValor> getPersistentClass() {
		return PrototipoOperacionValor.class;
	}
	
	/**
	 * Every Criteria built through this DAO, including the one in find, loads these associations
	 * with separate selects instead of outer joins. This keeps related entities such as
	 * prototipo.estado or grupo.tipoGrupo from widening the row set of the main query.
	 */
	@Override
	protected Criteria createCriteria() {
		Criteria criteria = super.createCriteria();
		criteria.setFetchMode( "tipoOperacion", FetchMode.SELECT);
		criteria.setFetchMode( "subTipoValor", FetchMode.SELECT);
		criteria.setFetchMode( "entidad", FetchMode.SELECT);
		criteria.setFetchMode( "nodoCreacion", FetchMode.SELECT );
		criteria.setFetchMode( "objUsuarioCreacion", FetchMode.SELECT );
		criteria.setFetchMode( "grupo.tipoGrupo", FetchMode.SELECT);
		criteria.setFetchMode( "grupo.nodoCreacion", FetchMode.SELECT);
        criteria.setFetchMode( "prototipo.nodoCreacion", FetchMode.SELECT);
        criteria.setFetchMode( "prototipo.estado", FetchMode.SELECT);
        criteria.setFetchMode( "condicion.nodoCreacion", FetchMode.SELECT);
        
        return criteria;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PrototipoOperacionValor> find(TipoOperacion tipoOperacion, 
			SubTipoValor subTipoValor, Collection<Entidad> entidades, 
			Collection<Grupo> grupos, Collection<Nodo> nodos,
			Boolean item) {
		
		if (logger.isDebugEnabled()) logger.debug(new StringBuilder("find(TipoOperacion ")
			.append(tipoOperacion).append(", SubTipoValor ")
			.append(subTipoValor).append(", Entidades ")
			.append(entidades).append(", Grupos ")
			.append(grupos).append(", Nodos ")
			.append(nodos).append(", item ")
			.append(item).append(")").toString());
		
		Criteria criteria = createCriteria();
		
		// For example, tipoOperacion X matches entries with X or with no tipoOperacion, while a
		// null argument matches only entries with no tipoOperacion. The same pattern repeats for
		// subTipoValor, entidades and grupos below.
		if (tipoOperacion != null) {
			criteria.add(Restrictions.or(
					Restrictions.eq("tipoOperacion", tipoOperacion),
					Restrictions.isNull("tipoOperacion")));
		}
		else {
			criteria.add(Restrictions.isNull("tipoOperacion"));
		}
		
		if (subTipoValor != null) {
			criteria.add(Restrictions.or(
					Restrictions.eq("subTipoValor", subTipoValor),
					Restrictions.isNull("subTipoValor")));
		}
		else {
			criteria.add(Restrictions.isNull("subTipoValor"));
		}
		
		// Entities are compared through their ids via getIds, while grupos and nodos are compared
		// as entities.
		if (entidades != null && !entidades.isEmpty()) {
			criteria.add(Restrictions.or(
					Restrictions.in("entidad.id", getIds(entidades)),
					Restrictions.isNull("entidad.id")));
		}
		else {
			// An empty entity collection is handled like a null one, so only entries without an
			// entity are returned.
			criteria.add(Restrictions.isNull("entidad.id"));
		}
		
		if (grupos != null && !grupos.isEmpty()) {
			criteria.add(Restrictions.or(
					Restrictions.in("grupo", grupos),
					Restrictions.isNull("grupo")));
		}
		else {
			criteria.add(Restrictions.isNull("grupo"));
		}

		// The node check comes after the other restrictions are added, but nothing is queried
		// before it, so an empty nodos fails without touching the database.
		if (nodos != null && !nodos.isEmpty()) {
            criteria.add(Restrictions.in("nodoCreacion", nodos));
            // Unlike findActivos, this accepts both ACTIVO and INACTIVO entries.
            criteria.add(Restrictions.in("estado.id", new Long[]{Estado.ACTIVO, Estado.INACTIVO}));
            // The item flag is matched against the owning prototipo, not against the entry itself.
            addPropertyExpressionRestriction(criteria, "prototipo.item", item, new HashSet<>());
	    }
		else {
			throw new IllegalArgumentException ("Es obligatorio buscar por al menos un Nodo.");
		}			
		
		return list(criteria, false);
	}

	/**
	 * Devuelve una lista de los PrototipoOperacionValor activos que coinciden con los parámetros.
	 * @param tipoOperacion el Tipo de Operación. Puede ser null.
	 * @param subTipoValor el SubTipo de Valor. Puede ser null.
	 * @param nodos Lista de Nodos. No puede estar vacío.
	 * @param idsDatosCodificados los códigos de datos codificados utilizados. Son obligatorios.
	 * @param idsDatosCodificadosExluidos los códigos de datos codificados que no son deben ser utilizados. Puede ser null.
	 * @return la lista de PrototipoOperacionValor (activos) con los PrototipoValor que tienen utilizados los campos idsDatosCodificados 
	 * y no idsDatosCodificadosExluidos, se incluyen las entradas tienen un tipoOperacion y/o subTipoValor en particular,
	 * mas las entradas en las que esos campos se dejaron en blanco ("Cualquiera") 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<PrototipoOperacionValor> findActivos(TipoOperacion tipoOperacion, SubTipoValor subTipoValor, 
			Collection<Nodo> nodos, Collection<Long> idsDatosCodificados, Collection<Long> idsDatosCodificadosExluidos) {

		if (logger.isDebugEnabled()) { logger.debug(new StringBuilder("findActivos(TipoOperacion ")
			.append(tipoOperacion).append(", SubTipoValor ")
			.append(subTipoValor).append(", Nodos ")
			.append(nodos).append(", idsDatosCodificados ")
			.append(idsDatosCodificados)
			.append(", idsDatosCodificadosExluidos ")
			.append(idsDatosCodificadosExluidos).append(")").toString());
		}

		// getCurrentSession needs a session bound to the current context, so the caller must
		// already run inside one.
		Session session = sessionFactory.getCurrentSession();

		if (null != nodos && !nodos.isEmpty()) {
			// The fetch joins repeat each entry once per detail. "distinct" collapses
			// them back to one row per entry.
			Query query = session.createQuery(
				new StringBuilder("select distinct pov ")
				.append("from PrototipoOperacionValor pov ")
				.append("join fetch pov.prototipo p ")
				.append("join fetch p.prototipoDetalle pd ")
				.append("join fetch pd.datoCodificado pdc ")
				.append("where pov.estado.id = :idEstado and pov.nodoCreacion in (:nodos)")
				.append(tipoOperacion!=null?"  and (pov.tipoOperacion=:tipoOperacion or pov.tipoOperacion is null)"
					:"  and pov.tipoOperacion is null")
				.append(subTipoValor!=null?"  and (pov.subTipoValor=:subTipoValor or pov.subTipoValor is null)"
					:" and pov.subTipoValor is null")
				.append("  and exists (select 1 from PrototipoDetalle pd1 where pd1.prototipo.id = p.id and pd1.datoCodificado.id in (:idsDatosCodificados))")
				.append(
						idsDatosCodificadosExluidos!=null && !idsDatosCodificadosExluidos.isEmpty()?
				" and not exists (select 1 from PrototipoDetalle pd2 where pd2.prototipo.id = p.id and pd2.datoCodificado.id in (:idsDatosCodificadosExluidos))"
						:"")
				.toString());
			
			// Each named parameter is bound only when its clause was appended above, since binding
			// a name the HQL does not contain fails in Hibernate. For example, a null subTipoValor
			// yields "pov.subTipoValor is null" and no binding.
			if (tipoOperacion!=null) query.setEntity("tipoOperacion", tipoOperacion);
			if (subTipoValor!=null) query.setEntity("subTipoValor", subTipoValor);
			// This list is bound without a null or empty check, because the exists clause that
			// uses it is always part of the query.
			query.setParameterList("idsDatosCodificados", idsDatosCodificados);
			// This guard mirrors the one that appends the not exists clause, so the parameter and
			// the clause appear together or not at all.
			if (idsDatosCodificadosExluidos!=null && !idsDatosCodificadosExluidos.isEmpty()) {
				query.setParameterList("idsDatosCodificadosExluidos", idsDatosCodificadosExluidos);
			}
			// Only ACTIVO entries are returned here, whereas find also returns INACTIVO ones.
			query.setLong("idEstado", Estado.ACTIVO);
			query.setParameterList("nodos", nodos);

			return query.list();
	    }
		else {
			throw new IllegalArgumentException ("Es obligatorio buscar por al menos un Nodo.");
		}
	}
	

}
