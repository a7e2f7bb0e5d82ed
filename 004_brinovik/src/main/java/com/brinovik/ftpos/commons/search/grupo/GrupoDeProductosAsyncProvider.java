/*
 * Supplies product-group rows by asking the manager for groups whose name matches the filter text,
 * which keeps its typed case. Each group is passed to manager.setTipoGrupo before it is wrapped,
 * so whatever type that call sets is in place when the row is built.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;

import java.util.ArrayList;
import java.util.List;

public class GrupoDeProductosAsyncProvider extends AsyncProvider<GrupoDeProductosSearchGridRow> {

	private final IGrupoDeProductosManager manager;

	public GrupoDeProductosAsyncProvider(IGrupoDeProductosManager manager) {
		this.manager = manager;
	}

	protected boolean isFilterTextUpperCased() {
		return false;
	};

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}
	
	@Override
	public List<GrupoDeProductosSearchGridRow> search() {
		List<Grupo> elementos = manager.findByName(getFilter().getTextFilter());
		ArrayList<GrupoDeProductosSearchGridRow> result = new ArrayList<GrupoDeProductosSearchGridRow>();
		for (Grupo elem : elementos) {
			// This runs once per result, before the row is created from the group.
			manager.setTipoGrupo(elem);
			GrupoDeProductosSearchGridRow grupoSearchGridRow = new GrupoDeProductosSearchGridRow(elem);
			result.add(grupoSearchGridRow);
		}
		return result;
	}

}
