/*
 * Builds one multiselect row for each entity in the full list held by the base class, ticking
 * those that also appear in the selected list. No query runs, and the rows keep the full list's
 * order.
 */
package com.brinovik.ftpos.commons.search.caja.linea;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.ArrayList;
import java.util.List;

public class LineaAsyncProvider extends ExistingListAsyncProvider<Entidad, LineaRow> {
	
	private final List<Entidad> lineasSeleccionadas;

	public LineaAsyncProvider(List<Entidad> todasLasLineas, List<Entidad> lineasSeleccionadas) {
		super(todasLasLineas);
		this.lineasSeleccionadas = lineasSeleccionadas;
	}

	@Override
	public List<LineaRow> search() {
		List<LineaRow> result = new ArrayList<LineaRow>();
		for (Entidad elem : this.list) {
			LineaRow row = new LineaRow(elem);
			// contains relies on Entidad.equals, and a selected entity that is missing from the
			// full list never appears.
			if(lineasSeleccionadas.contains(elem)) {
				row.setSelected(true);
			}
			result.add(row);
		}
		return result;
	}

}
