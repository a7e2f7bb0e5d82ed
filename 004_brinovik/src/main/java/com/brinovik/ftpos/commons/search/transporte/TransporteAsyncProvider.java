/*
 * Searches Transporte entities through the generic entity manager, using the filter's text, and
 * turns each result into a TransporteRow for the search grid. getManager hands the same manager to
 * the AsyncProvider base. Before each row is built, search initializes the entity's telephones and
 * addresses, because the row constructor reads both.
 */
package com.brinovik.ftpos.commons.search.transporte;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Transporte;

import java.util.ArrayList;
import java.util.List;

public class TransporteAsyncProvider extends AsyncProvider<TransporteRow> {
	private final IGenericEntidadManager manager;

	public TransporteAsyncProvider(IGenericEntidadManager manager) {
		this.manager = manager;
	}

	@Override
	protected IPaginableManager getManager() {
		return this.manager;
	}

	/**
	 * Creo la lista para humanos (TransporteRow)
	 */
	@Override
	public List<TransporteRow> search() {
		// Each search queries again with the current filter text; nothing is cached between calls.
		List<Transporte> elementos = manager.findForSearchs(Transporte.class, getFilter().getTextFilter());
		ArrayList<TransporteRow> result = new ArrayList<TransporteRow>();

		for (Transporte elem : elementos) {
			// Both collections must be initialized before the row is built, because the
			// TransporteRow constructor concatenates them into its telephone and address text.
			manager.initialize(elem, elem.getTelefonos());
			manager.initialize(elem, elem.getDirecciones());
			TransporteRow transporteRow = new TransporteRow(elem);
			result.add(transporteRow);
		}
		return result;
	}

	/**
	 * Returning false keeps the filter text in the case the user typed it, matching
	 * TransporteSearchBox, which turns off upper-casing on its text field.
	 */
	protected boolean isFilterTextUpperCased() {
		return false;
	}

}
