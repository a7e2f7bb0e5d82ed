/*
 * Search provider for the product-group multiple-selection dialog that matches groups by name and
 * builds selectable rows. Each found group is filled through the manager before its row is built,
 * and any id already in the dialog's accumulated list comes back checked. setDialog must be called
 * before search. The filter text keeps its case, and the search limit is Integer.MAX_VALUE.
 */
package com.brinovik.ftpos.commons.search.grupo.multiple;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;

import java.util.ArrayList;
import java.util.List;

public class GrupoDeProductosMultipleAsyncProvider extends AsyncProvider<GrupoDeProductosMultipleSearchGridRow> {

	private final IGrupoDeProductosManager manager;
	private GrupoDeProductosMultipleSearchDialog  dialog;

	public GrupoDeProductosMultipleAsyncProvider(IGrupoDeProductosManager manager){
		this.manager = manager;
	}
	
	protected boolean isFilterTextUpperCased() {
		return false;
	}
	
	public void setDialog(final GrupoDeProductosMultipleSearchDialog  dialog){
		this.dialog = dialog;
	}
	
	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	//Metodo que usa el filter.
	@Override
	public List<GrupoDeProductosMultipleSearchGridRow> search() {	
		List<Grupo> elementos =  manager.findByName (getFilter().getTextFilter());
		
		ArrayList<GrupoDeProductosMultipleSearchGridRow> result = new ArrayList<GrupoDeProductosMultipleSearchGridRow>();
		
		for(Grupo elem : elementos) {
			// Filling happens before the row constructor reads the group's fields, so the row is
			// built from the filled entity.
			manager.fillGrupo(elem);
			GrupoDeProductosMultipleSearchGridRow grupoSearchGridRow = new GrupoDeProductosMultipleSearchGridRow(elem);
			//Marca como seleccionados a los items que estaban marcados.
			for(GrupoDeProductosMultipleSearchGridRow row : dialog.rowsAcumuladas) {
				if(row.getId().equals(grupoSearchGridRow.getId()))
					grupoSearchGridRow.setSelected(true);
			}		
			result.add(grupoSearchGridRow);
		}	
		return result;
	}

	public int getMaxSearches() {
		return Integer.MAX_VALUE;
	}
}
