/*
 * Searches conditions through a read-only manager, passing the current node's parent nodes as the
 * nodoCreacion parameter, and wraps each result in a CondicionSearchGridRow. A non-empty text
 * filter switches the query to a name lookup.
 */
package com.brinovik.ftpos.commons.search.condicion;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CondicionAsyncProvider extends AsyncProvider<CondicionSearchGridRow> {
	private final IBasicReadOnlyManager<Condicion> manager;
	private final INodoManager nodoManager;
	
	public CondicionAsyncProvider(IBasicReadOnlyManager<Condicion> manager,INodoManager nodoManager) {
		this.manager=manager;
		this.nodoManager=nodoManager;
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<CondicionSearchGridRow> search() {
		Map<String, Object> params = new HashMap<String, Object>();
		// This parameter goes into both queries below, so the name search and the plain listing
		// share the same node restriction.
		params.put("nodoCreacion", nodoManager.getNodoManager().getParentNodes());
		
		List<Condicion> elementos;
		// A null or empty filter uses find(params). Any other text, even blanks, goes to
		// findByNameIlike.
		if (getFilter().getTextFilter()!=null&&getFilter().getTextFilter().length()>0){
	        elementos =manager.findByNameIlike(getFilter().getTextFilter(), params);
		}else
			elementos = manager.find(params);
		ArrayList<CondicionSearchGridRow> result=new ArrayList<CondicionSearchGridRow>();
		for (Condicion elem:elementos) {
			CondicionSearchGridRow condicionSearchGridRow=new CondicionSearchGridRow(elem);
		  result.add(condicionSearchGridRow);
		}
		return result;
	}

	protected boolean isFilterTextUpperCased() {
		return false;
	}
}
