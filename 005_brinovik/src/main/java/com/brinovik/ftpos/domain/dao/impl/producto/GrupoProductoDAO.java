/*
 * Stores and queries GrupoProducto rows. Every criteria it creates loads objUsuarioCreacion and
 * the listed product and group associations through separate selects rather than joins.
 */
package com.brinovik.ftpos.domain.dao.impl.producto;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;

public class GrupoProductoDAO extends BaseMutableDAOHibernate<Long, GrupoProducto>  {

	public Class<GrupoProducto> getPersistentClass() {
		return GrupoProducto.class;
	}

	
	@Override
	protected Criteria createCriteria() {
		Criteria criteria = super.createCriteria();
		
		criteria.setFetchMode("objUsuarioCreacion", FetchMode.SELECT);

		// The dotted paths apply this to associations of the linked producto and grupo.
		criteria.setFetchMode("producto.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("producto.tipoAlicuotaIva", FetchMode.SELECT);
		criteria.setFetchMode("producto.estado", FetchMode.SELECT);

		
		criteria.setFetchMode("grupo.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("grupo.tipoGrupo", FetchMode.SELECT);
		criteria.setFetchMode("grupo.estado", FetchMode.SELECT);

		return criteria;
	}
}
