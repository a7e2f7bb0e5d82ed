/*
 * Supplies rows for searches over a list of TipoBasic values held in memory. The list is handed to
 * ExistingListAsyncProvider. search wraps each match returned by findByDescription in a
 * TipoBasicSearchGridRow, keeping their order.
 */
package com.brinovik.ftpos.commons.search.tipo;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.ArrayList;
import java.util.List;

public class TipoBasicAsyncProvider<T extends TipoBasic> extends ExistingListAsyncProvider<T,TipoBasicSearchGridRow<T>> {

	public TipoBasicAsyncProvider(List<T> tipos) {
		super(tipos);
	}

	@Override
	public List<? extends TipoBasicSearchGridRow<T>> search() {
		List<T> elementos = findByDescription();
		ArrayList<TipoBasicSearchGridRow<T>> result = new ArrayList<TipoBasicSearchGridRow<T>>();
		for (T elem : elementos) {
			TipoBasicSearchGridRow<T> row = new TipoBasicSearchGridRow<T>(elem);
			result.add(row);
		}
		return result;
	}
	

}
