/*
 * Stores and queries NodoPorProductoImagen rows. Every criteria created here loads
 * objUsuarioCreacion and the producto's nodoCreacion, tipoAlicuotaIva and estado through separate
 * selects instead of joining them into the main query.
 */
package com.brinovik.ftpos.domain.dao.impl.producto;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoImagen;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;

public class NodoPorProductoImagenDAO extends BaseMutableDAOHibernate<Long, NodoPorProductoImagen>  {

	public Class<NodoPorProductoImagen> getPersistentClass() {
		return NodoPorProductoImagen.class;
	}

	
	@Override
	protected Criteria createCriteria() {
		Criteria criteria = super.createCriteria();
		
		criteria.setFetchMode("objUsuarioCreacion", FetchMode.SELECT);

		criteria.setFetchMode("producto.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("producto.tipoAlicuotaIva", FetchMode.SELECT);
		criteria.setFetchMode("producto.estado", FetchMode.SELECT);

		return criteria;
	}
}
