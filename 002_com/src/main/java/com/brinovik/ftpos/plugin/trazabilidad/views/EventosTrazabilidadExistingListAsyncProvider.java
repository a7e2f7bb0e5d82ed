/*
 * Adapts an already loaded list of traceability events to the search framework by wrapping each
 * event in a new grid row, in list order, every time search runs.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.ArrayList;
import java.util.List;

public class EventosTrazabilidadExistingListAsyncProvider extends ExistingListAsyncProvider<EventoTrazabilidad, TrazabilidadGridRow> {

	public EventosTrazabilidadExistingListAsyncProvider(List<EventoTrazabilidad> list) {
		super(list);
	}

	@Override
	public List<TrazabilidadGridRow> search() {
		List<TrazabilidadGridRow> result = new ArrayList<>();
		// Iterates the list handed to the constructor and kept by the base provider.
		for (EventoTrazabilidad elem : list) {
			result.add(new TrazabilidadGridRow(elem));
		}
				
		return result;
	}

}
