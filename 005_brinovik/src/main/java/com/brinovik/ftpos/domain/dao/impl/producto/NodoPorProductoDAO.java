/*
 * Stores and queries NodoPorProducto rows. Every criteria created here loads movimientoStock and
 * the producto's nodoCreacion, tipoAlicuotaIva and estado through separate selects instead of
 * joining them into the main query.
 */
package com.brinovik.ftpos.domain.dao.impl.producto;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;

public class NodoPorProductoDAO extends BaseMutableDAOHibernate<Long, NodoPorProducto>  {

	public Class<NodoPorProducto> getPersistentClass() {
		return NodoPorProducto.class;
	}

	
	@Override
	protected Criteria createCriteria() {
		Criteria criteria = super.createCriteria();

		criteria.setFetchMode("movimientoStock", FetchMode.SELECT);

		criteria.setFetchMode("producto.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("producto.tipoAlicuotaIva", FetchMode.SELECT);
		criteria.setFetchMode("producto.estado", FetchMode.SELECT);

		return criteria;
	}
}
