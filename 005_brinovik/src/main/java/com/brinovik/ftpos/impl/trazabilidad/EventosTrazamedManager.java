/*
 * Looks up the stock movement code linked to a value subtype, reading through an immutable DAO
 * that is passed to the constructor. The constructor gives the base manager the entity class first
 * and then the DAO. findCodMovStock filters events by the nested property "subTipoValor.id" and
 * returns the code of the first match, or null.
 */
package com.brinovik.ftpos.impl.trazabilidad;

import com.brinovik.common.dao.BaseImmutableDAO;
import com.brinovik.ftpos.trazabilidad.IEventosTrazamedManager;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventosTrazamed;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementación del manager asociado a los eventos de comunicacion con TRAZAMED.
 * 
 */

@Service
public class EventosTrazamedManager extends
		SimpleReadOnlyManager<EventosTrazamed> implements
		IEventosTrazamedManager {
	
	@Autowired
	public EventosTrazamedManager(BaseImmutableDAO<Long, EventosTrazamed> eventosTrazamedDAO) {
		super(EventosTrazamed.class);
		super.setDao(eventosTrazamedDAO);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brinovik.ftpos.trazabilidad.IEventosTrazamedManager#findCodMovStock(java.lang.Long)
	 */
	@Override
	public String findCodMovStock(Long idSubTipoValor) {
		// If several events share the subtype, only the first element in the order the query
		// returns is used.
		List<EventosTrazamed> list = find("subTipoValor.id", idSubTipoValor);
		// CollectionUtils.isEmpty is true for both null and empty lists, so neither case reaches
		// get(0).
		if ( CollectionUtils.isEmpty(list) ) {
			return null;
		} else {
			return list.get(0).getCodMovimientoStock();
		}
	}

}
