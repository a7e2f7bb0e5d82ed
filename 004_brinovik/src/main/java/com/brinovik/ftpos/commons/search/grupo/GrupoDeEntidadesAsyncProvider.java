/*
 * Supplies entity-group rows to a search dialog. It asks the group manager for groups created at
 * the node manager's parent nodes, passing an empty name pattern. It then keeps only the groups
 * whose group-type name equals the filter text, ignoring case. When the filter text is empty,
 * every returned group is kept.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GrupoDeEntidadesAsyncProvider extends AsyncProvider<GrupoDeEntidadesSearchGridRow> {

	private final IBasicReadOnlyManager<GrupoDeEntidades> grupoDeEntidadesManager;
	private final INodoManager nodoManager;

	public GrupoDeEntidadesAsyncProvider(IBasicReadOnlyManager<GrupoDeEntidades> grupoDeEntidadesManager, INodoManager nodoManager) {
		this.grupoDeEntidadesManager = grupoDeEntidadesManager;
		this.nodoManager = nodoManager;
	}

	@Override
	protected IPaginableManager getManager() {
		return grupoDeEntidadesManager;
	}

	protected boolean isFilterTextUpperCased() {
		return false;
	};

	@Override
	public List<GrupoDeEntidadesSearchGridRow> search() {
		// The criteria map ties the nodoCreacion property to the parent nodes, which restricts the
		// query to groups created at those nodes.
		Map<String, Object> map = grupoDeEntidadesManager.map("nodoCreacion", nodoManager.getParentNodes());
		// The filter text is not part of this query; it is applied to each returned element in the
		// loop below.
		List<GrupoDeEntidades> elementos = grupoDeEntidadesManager.findByNameIlike("", map);
		ArrayList<GrupoDeEntidadesSearchGridRow> result = new ArrayList<GrupoDeEntidadesSearchGridRow>();
		for (GrupoDeEntidades elem : elementos) {
			// the text filter selects groups by the name of their group type
			if (!getFilter().getTextFilter().isEmpty()) {
				// With filter "tienda", a group whose type name is "Tienda" is kept and one of
				// type "Almacen" is skipped.
				if (!getFilter().getTextFilter().equalsIgnoreCase(elem.getTipoGrupo().getNombre())) {
					continue;
				}
			}
			GrupoDeEntidadesSearchGridRow row = new GrupoDeEntidadesSearchGridRow(elem);
			result.add(row);
		}
		return result;
	}

}
