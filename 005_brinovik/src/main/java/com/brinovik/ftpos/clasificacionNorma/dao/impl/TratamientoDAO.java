/*
 * Read-only Hibernate DAO for Tratamiento that returns the active tratamientos of an Entidad and a
 * TipoTratamiento, ordered by orden. Both lookups build the same SQL subquery over tratamiento,
 * norma, clasificacion_norma, clasificacion and clasificacion_grupo, each link being active or
 * absent, and add it to a Criteria as an SQL restriction. The second lookup also joins nodo and
 * limits rows to a given set of creation nodes.
 */
package com.brinovik.ftpos.clasificacionNorma.dao.impl;

import com.brinovik.common.dao.impl.BaseImmutableDAOHibernate;
import com.brinovik.ftpos.clasificacionNorma.dao.ITratamientoDAO;
import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;

public class TratamientoDAO extends BaseImmutableDAOHibernate<Long, Tratamiento> implements ITratamientoDAO {

	public Class<Tratamiento> getPersistentClass() {
		return Tratamiento.class;
	}

	/**
	 * The subquery selects matching tratamiento ids and the outer Criteria keeps rows with those
	 * ids; with the left joins and is null branches, a tratamiento lacking a norma or
	 * classification still qualifies.
	 */
	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento) {
		StringBuilder sql = new StringBuilder();
		sql.append("this_.id in (select distinct t.id ");
		sql.append("  from tratamiento t "); 
		sql.append("  left join norma n on t.norma = n.id ");
		sql.append("  left join clasificacion_norma cn on n.id = cn.norma ");
		sql.append("  left join clasificacion c on cn.clasificacion = c.id ");
		sql.append("  left join clasificacion_grupo cg on c.id = cg.clasificacion");
		sql.append("  where ");		
		// Both ids are concatenated as literals, so tipoTratamiento and entidad must be non-null.
		sql.append(" t.tipo_tratamiento = ").append(tipoTratamiento.getId());
		sql.append("   and ");
		sql.append(" t.entidad = ").append(entidad.getId());
		sql.append("   and ");
		sql.append(" t.estado  = ").append(Estado.ACTIVO);
		sql.append("   and ( n.estado = ").append(Estado.ACTIVO).append(" or  n.estado is null) ");
		sql.append("   and (cn.estado = ").append(Estado.ACTIVO).append(" or cn.estado is null) ");
		sql.append("   and ( c.estado = ").append(Estado.ACTIVO).append(" or  c.estado is null) ");
		sql.append("   and (cg.estado = ").append(Estado.ACTIVO).append(" or cg.estado is null) ");
		sql.append(")");  
		Criteria criteria = createCriteria(); 
		addSQLRestriction(criteria, sql.toString());
		// Sorting is by the orden property of Tratamiento; the subquery only decides membership,
		// not order.
		addOrder(criteria, "orden");
		return list(criteria);
	}

	/**
	 * Same query as the two-argument overload, plus a filter on t.nodo_creacion against the ids of
	 * the given nodes.
	 */
	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento, List<Nodo> nodos) {
		List<String> idsNodosRama = new ArrayList<String>();
		
		// Each Nodo id is turned into text so the ids can be joined into an SQL list.
		for (Nodo nodo : nodos) {
			String id = nodo.getId().toString();
			idsNodosRama.add(id);
		}
		
		// For nodes with ids 3 and 7 this gives "3,7", which becomes t.nodo_creacion IN(3,7)
		// below.
		String idsNodosFormat = String.join(",", idsNodosRama);
		
		StringBuilder sql = new StringBuilder();
		sql.append("this_.id in (select distinct t.id ");
		sql.append("  from tratamiento t "); 
		sql.append("  left join norma n on t.norma = n.id ");
		sql.append("  left join clasificacion_norma cn on n.id = cn.norma ");
		sql.append("  left join clasificacion c on cn.clasificacion = c.id ");
		sql.append("  left join clasificacion_grupo cg on c.id = cg.clasificacion");
		// A plain join, unlike the left joins above, requires the creation node to exist in the
		// nodo table.
		sql.append("  join nodo node on node.id = t.nodo_creacion");
		sql.append("  where ");		
		sql.append(" t.tipo_tratamiento = ").append(tipoTratamiento.getId());
		sql.append("   and ");
		sql.append(" t.entidad = ").append(entidad.getId());
		sql.append(" and t.nodo_creacion IN(").append(idsNodosFormat).append(")");
		sql.append("   and ");
		sql.append(" t.estado  = ").append(Estado.ACTIVO);
		sql.append("   and ( n.estado = ").append(Estado.ACTIVO).append(" or  n.estado is null) ");
		sql.append("   and (cn.estado = ").append(Estado.ACTIVO).append(" or cn.estado is null) ");
		sql.append("   and ( c.estado = ").append(Estado.ACTIVO).append(" or  c.estado is null) ");
		sql.append("   and (cg.estado = ").append(Estado.ACTIVO).append(" or cg.estado is null) ");
		sql.append(")");  
		Criteria criteria = createCriteria(); 
		addSQLRestriction(criteria, sql.toString());
		addOrder(criteria, "orden");
		return list(criteria);
	}
}
