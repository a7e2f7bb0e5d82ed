/*
 * Searches entities of a class chosen by the caller through IGenericEntidadManager, passing the
 * text from the base filter and turning each result into an EntidadSearchGridRow.
 * isFilterTextUpperCased reports that the filter text is not upper-cased.
 */
package com.brinovik.ftpos.commons.search.entidad;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.ArrayList;
import java.util.List;

public class EntidadAsyncProvider extends AsyncProvider<EntidadSearchGridRow> {
	
	private final IGenericEntidadManager manager;


	public EntidadAsyncProvider(IGenericEntidadManager manager) {
		this.manager = manager;
	}

	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected<E> List<EntidadSearchGridRow> search(Class<E> claseEnt) {
		// A null class gives null, not an empty list, so callers must check the result before
		// using it.
		if(claseEnt == null)return null;
		
		Class<Entidad> clazz = (Class<Entidad>) claseEnt;
		List<Entidad> elementos = manager.findForSearchs(clazz, getFilter().getTextFilter());
    	List<EntidadSearchGridRow> result = new ArrayList<>();
    	for(Entidad elem : elementos) {
    		EntidadSearchGridRow entidadSearchGridRow = new EntidadSearchGridRow(elem);
			result.add(entidadSearchGridRow);
    	}
    	return result;
    }

    @Override
    protected IPaginableManager getManager() {
    	
    	return manager;
    }

	protected boolean isFilterTextUpperCased() {
		return false;
	}
}
