/*
 * Adds paging to a data provider backed by a paginable manager: searchBeans turns a page into
 * first-row and max-rows settings before running the subclass search.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.BaseDataAsyncProvider;
import com.brinovik.ftweb.domain.manager.IPaginableManager;

import java.util.List;

public abstract class AsyncProvider<R> extends BaseDataAsyncProvider<R> {
	protected abstract IPaginableManager getManager();
	
	protected List<R> search() {
		return null;
	}
	
	protected <T> List<R> search(Class<T> clazz){
		return search();
	}
	
	
	protected <T> List<R> searchBeans(Class<T> clazz, int pageNumber, int pageSize) {
	    // Page 2 with size 20 sets first row 40 and max rows 20.
	    getManager().setFirstRow(pageNumber*pageSize);
	    getManager().setMaxRows(pageSize);
	    return search(clazz);
	}	
}
