/*
 * Generic Hibernate DAO for EntidadRelacion whose criteria load the node, the relation type and
 * both related entities' states with separate selects.
 */
package com.brinovik.ftpos.domain.dao.impl.entidad;

import com.brinovik.common.dao.impl.GenericDAOHibernateImpl;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;

@SuppressWarnings("serial")
public class EntidadRelacionDAO extends GenericDAOHibernateImpl<EntidadRelacion> 
{

	@Override
	protected Criteria createCriteria(){
		Criteria criteria = super.createCriteria();

		criteria.setFetchMode("nodo", FetchMode.SELECT);
		criteria.setFetchMode("tipoRelacion", FetchMode.SELECT);
		// Nested paths reach the estado association on both ends of the relation.
		criteria.setFetchMode("entidad.estado", FetchMode.SELECT);
		criteria.setFetchMode("entidadRelacion.estado", FetchMode.SELECT);

		return criteria;
	}

	public EntidadRelacionDAO() {
		super(EntidadRelacion.class);
	}


}
