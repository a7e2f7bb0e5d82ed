/*
 * Gives Hibernate access to NodoPorEntidad rows through the generic DAO base class, adding a
 * logged query that filters on a property map and orders by parallel arrays of fields and
 * directions.
 */
package com.brinovik.ftpos.domain.dao.impl.entidad;

import com.brinovik.common.dao.impl.GenericDAOHibernateImpl;
import com.brinovik.ftpos.domain.dao.entidad.IGenericNodoPorEntidadDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.List;
import java.util.Map;

public class GenericNodoPorEntidadDAO extends GenericDAOHibernateImpl<NodoPorEntidad> implements IGenericNodoPorEntidadDAO{
	
	/**
	 * Fixes the persistent class handed to the generic base.
	 */
	public GenericNodoPorEntidadDAO(){
		super(NodoPorEntidad.class);
	}		

	
	/**
	 * orderFields and ascendingOrders are paired by position. The query runs against the requested
	 * subclass, which can differ from the class given to the constructor.
	 */
	public <E extends NodoPorEntidad> List<E> findByConditions(
			Class<E> claseEntidad, Map<String, Object> map,
			String[] orderFields, boolean[] ascendingOrders) {
		if (logger.isDebugEnabled())
            logger.debug(new StringBuilder("findByConditions(").append(claseEntidad.getSimpleName()).append(",").append(map).append(")").toString());
		return super.find(claseEntidad, map, orderFields, ascendingOrders);
	}
	
}
