/*
 * Stores and queries NodoPorProductoPrecio rows. Every criteria created here loads
 * objUsuarioCreacion, listaPrecio, tipoRedondeo, tipoPoliticaVenta and the producto's
 * nodoCreacion, tipoAlicuotaIva and estado through separate selects, so the main query reads the
 * price rows without joining those associations.
 */
package com.brinovik.ftpos.domain.dao.impl.producto;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;

public class NodoPorProductoPrecioDAO extends BaseMutableDAOHibernate<Long, NodoPorProductoPrecio>  {

	public Class<NodoPorProductoPrecio> getPersistentClass() {
		return NodoPorProductoPrecio.class;
	}

	
	@Override
	protected Criteria createCriteria() {
		Criteria criteria = super.createCriteria();
		
		criteria.setFetchMode("objUsuarioCreacion", FetchMode.SELECT);
		criteria.setFetchMode("listaPrecio", FetchMode.SELECT);
		criteria.setFetchMode("tipoRedondeo", FetchMode.SELECT);
		criteria.setFetchMode("tipoPoliticaVenta", FetchMode.SELECT);

		criteria.setFetchMode("producto.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("producto.tipoAlicuotaIva", FetchMode.SELECT);
		criteria.setFetchMode("producto.estado", FetchMode.SELECT);

		return criteria;
	}
}
