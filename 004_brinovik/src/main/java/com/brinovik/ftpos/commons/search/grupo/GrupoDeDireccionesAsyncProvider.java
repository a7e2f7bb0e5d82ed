/*
 * Supplies address-group rows to a search dialog. It asks the manager for the groups whose name
 * matches the current filter text and wraps each one in a grid row. The same manager is returned
 * by getManager for the superclass to use.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

import java.util.ArrayList;
import java.util.List;

public class GrupoDeDireccionesAsyncProvider extends AsyncProvider<GrupoDeDireccionesSearchGridRow> {

	private final IGrupoDireccionesManager manager;

	public GrupoDeDireccionesAsyncProvider(IGrupoDireccionesManager manager) {
		this.manager = manager;
	}

	/**
	 * Returning false keeps the filter text in its typed case, and search passes it unchanged to
	 * findByName.
	 */
	protected boolean isFilterTextUpperCased() {
		return false;
	};

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<GrupoDeDireccionesSearchGridRow> search() {
		List<GrupoDeDirecciones> elementos = manager.findByName(getFilter().getTextFilter());
		ArrayList<GrupoDeDireccionesSearchGridRow> result = new ArrayList<GrupoDeDireccionesSearchGridRow>();
		for (GrupoDeDirecciones elem : elementos) {
			GrupoDeDireccionesSearchGridRow grupoSearchGridRow = new GrupoDeDireccionesSearchGridRow(elem);
			result.add(grupoSearchGridRow);
		}
		return result;
	}

}
