/*
 * Supplies rows for the multiple-selection Nodo dialog by asking an INodoManager for matches by
 * name, and it marks any row that was chosen earlier as selected. It reads the accumulated rows of
 * the dialog given through setDialog, so setDialog must be called before search runs, and the
 * manager-based NodoMultipleSearchDialog constructors do this right after creating the provider.
 */
package com.brinovik.ftpos.commons.search.nodo.multiple;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.List;

public class NodoMultipleAsyncProvider extends
		AsyncProvider<NodoMultipleSearchGridRow> {
	
	private final INodoManager manager;
	/**
	 * Must be set before search(), which reads dialog.rowsAcumuladas for every result.
	 */
	private NodoMultipleSearchDialog dialog;
	
	
	public NodoMultipleAsyncProvider(INodoManager manager) {
		this.manager = manager;
	}
	public void setDialog(NodoMultipleSearchDialog dialog){
		this.dialog=dialog;
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<NodoMultipleSearchGridRow> search() {
		// The filter text goes to the manager as typed, with no wildcard added, so how it matches
		// is up to findByName.
		List<Nodo> elementos = manager.findByName(getFilter()
				.getTextFilter());
		
		ArrayList<NodoMultipleSearchGridRow> result = new ArrayList<NodoMultipleSearchGridRow>();
		for (Nodo elem : elementos) {
			NodoMultipleSearchGridRow nodoSearchGridRow = new NodoMultipleSearchGridRow(elem);
			
			//Si el elemento a agregar está en las rows acumuladas, se lo setea como selected=true
			// para que se muestre el tilde.
			for (NodoMultipleSearchGridRow row : dialog.rowsAcumuladas) {
				if(row.getId().equals(nodoSearchGridRow.getId())){
					nodoSearchGridRow.setSelected(true);
				}
			}
			result.add(nodoSearchGridRow);
		}
		return result;
	}
	
	//Las cadenas no se escriben en mayuculas. 
	protected boolean isFilterTextUpperCased() {
		// Returning false keeps the filter text from being converted to upper case.
		return false;
	}
}
