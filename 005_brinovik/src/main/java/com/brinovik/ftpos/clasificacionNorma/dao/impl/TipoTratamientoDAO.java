/*
 * Read-only Hibernate DAO for TipoTratamiento that finds the types in use for an Entidad through a
 * raw SQL subquery over tratamiento and its norma, clasificacion_norma, clasificacion and
 * clasificacion_grupo links.
 */
package com.brinovik.ftpos.clasificacionNorma.dao.impl;

import com.brinovik.common.dao.impl.BaseImmutableDAOHibernate;
import com.brinovik.ftpos.clasificacionNorma.dao.ITipoTratamientoDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

import org.hibernate.Criteria;

public class TipoTratamientoDAO extends BaseImmutableDAOHibernate<Long, TipoTratamiento> implements ITipoTratamientoDAO {

	public Class<TipoTratamiento> getPersistentClass() {
		return TipoTratamiento.class;
	}

	public List<TipoTratamiento> getTiposTratamiento(Entidad entidad) {
		StringBuilder sql = new StringBuilder();
		// this_ is the alias Hibernate gives the root table in Criteria SQL, so the restriction
		// keeps each TipoTratamiento whose id appears as a tipo_tratamiento of a matching
		// tratamiento; distinct only trims the subquery.
		sql.append("this_.id in (select distinct t.tipo_tratamiento ");
		sql.append("  from tratamiento t "); 
		// Left joins keep a tratamiento that has no norma or classification, and the is null
		// branches below let those rows pass the estado checks.
		sql.append("  left join norma n on t.norma = n.id ");
		sql.append("  left join clasificacion_norma cn on n.id = cn.norma ");
		sql.append("  left join clasificacion c on cn.clasificacion = c.id ");
		sql.append("  left join clasificacion_grupo cg on c.id = cg.clasificacion");
		sql.append("  where ");
		// The entity id and Estado.ACTIVO are written into the SQL text as literals, so entidad
		// and its id must be non-null.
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
		return list(criteria);
	}
	
}
