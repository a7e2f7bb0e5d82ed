/*
 * Searches a list supplied up front instead of going to a manager. search takes the elements that
 * the base provider's findByDescription returns and wraps each in an EntidadSearchGridRow,
 * building a new list on each call.
 */
package com.brinovik.ftpos.commons.search.entidad;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.ArrayList;
import java.util.List;

public class EntidadExistingListAsyncProvider<E extends Entidad> extends ExistingListAsyncProvider<E, EntidadSearchGridRow>{
    
	public EntidadExistingListAsyncProvider(List<E> list) {
		super(list);
	}

	public List<EntidadSearchGridRow> search(){
    	List<E> elementos = findByDescription();
    	List<EntidadSearchGridRow> result = new ArrayList<>();
    	for(E elem : elementos) {
    		EntidadSearchGridRow row = new EntidadSearchGridRow(elem);
    		result.add(row);
    	}
    	return result;
    }

}
