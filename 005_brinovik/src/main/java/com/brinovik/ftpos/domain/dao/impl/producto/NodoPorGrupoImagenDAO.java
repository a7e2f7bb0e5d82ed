/*
 * Stores and queries NodoPorGrupoImagen rows. Every criteria created here loads objUsuarioCreacion
 * and the grupo's nodoCreacion, tipoGrupo and estado through separate selects instead of joining
 * them into the main query.
 */
package com.brinovik.ftpos.domain.dao.impl.producto;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupoImagen;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;

public class NodoPorGrupoImagenDAO extends BaseMutableDAOHibernate<Long, NodoPorGrupoImagen>  {

	public Class<NodoPorGrupoImagen> getPersistentClass() {
		return NodoPorGrupoImagen.class;
	}

	
	@Override
	protected Criteria createCriteria() {
		Criteria criteria = super.createCriteria();
		
		criteria.setFetchMode("objUsuarioCreacion", FetchMode.SELECT);

		criteria.setFetchMode("grupo.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("grupo.tipoGrupo", FetchMode.SELECT);
		criteria.setFetchMode("grupo.estado", FetchMode.SELECT);

		return criteria;
	}
}
