/*
 * Runs the name search for the address-group multiple-selection dialog and turns each result into
 * a selectable grid row. Rows whose id matches one the dialog has already accumulated come back
 * checked, so selections survive a new filter. setDialog must be called before search, and the
 * dialog's constructors do this.
 */
package com.brinovik.ftpos.commons.search.grupo.multiple;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

import java.util.ArrayList;
import java.util.List;

public class GrupoDeDireccionesMultipleAsyncProvider extends AsyncProvider<GrupoDeDireccionesMultipleSearchGridRow> {

	private final IGrupoDireccionesManager manager;
	private GrupoDeDireccionesMultipleSearchDialog  dialog;

	public GrupoDeDireccionesMultipleAsyncProvider(IGrupoDireccionesManager manager){
		this.manager = manager;
	}
	
	public void setDialog(final GrupoDeDireccionesMultipleSearchDialog  dialog){
		this.dialog = dialog;
	}
	
	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	//Metodo que usa el filter.
	@Override
	public List<GrupoDeDireccionesMultipleSearchGridRow> search() {	
		// Each found group is compared by id against every accumulated row, so the work grows with
		// results times accumulated selections; a duplicate in the accumulated list only sets the
		// same flag again.
		List<GrupoDeDirecciones> elementos =  manager.findByName (getFilter().getTextFilter());
		
		ArrayList<GrupoDeDireccionesMultipleSearchGridRow> result = new ArrayList<GrupoDeDireccionesMultipleSearchGridRow>();
		
		for(GrupoDeDirecciones elem : elementos) {
			GrupoDeDireccionesMultipleSearchGridRow grupoSearchGridRow = new GrupoDeDireccionesMultipleSearchGridRow(elem);
			//Marca como seleccionados a los items que estaban marcados.
			for(GrupoDeDireccionesMultipleSearchGridRow row : dialog.rowsAcumuladas) {
				if(row.getId().equals(grupoSearchGridRow.getId()))
					grupoSearchGridRow.setSelected(true);
			}		
			result.add(grupoSearchGridRow);
		}	
		return result;
	}

	/**
	 * Returning Integer.MAX_VALUE sets the largest possible search limit.
	 */
	public int getMaxSearches() {
		return Integer.MAX_VALUE;
	}

	/**
	 * False leaves the filter text in the case it was typed, which matches the search box that
	 * turns off upper-casing.
	 */
	protected boolean isFilterTextUpperCased() {
		return false;
	}
}
