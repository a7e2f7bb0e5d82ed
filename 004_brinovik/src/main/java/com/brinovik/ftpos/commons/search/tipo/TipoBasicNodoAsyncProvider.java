/*
 * Supplies rows for searches over a list of TipoBasicNodo values held in memory. The list is
 * handed to ExistingListAsyncProvider. search wraps each match returned by findByDescription in a
 * TipoBasicNodoSearchGridRow, keeping their order.
 */
package com.brinovik.ftpos.commons.search.tipo;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.ArrayList;
import java.util.List;

public class TipoBasicNodoAsyncProvider<T extends TipoBasicNodo> extends ExistingListAsyncProvider<T,TipoBasicNodoSearchGridRow<T>> {

	public TipoBasicNodoAsyncProvider(List<T> tipos) {
		super(tipos);
	}
	
	@Override
	public List<TipoBasicNodoSearchGridRow<T>> search() {
		List<T> elementos = findByDescription();
		ArrayList<TipoBasicNodoSearchGridRow<T>> result = new ArrayList<TipoBasicNodoSearchGridRow<T>>();
		for (T elem : elementos) {
			TipoBasicNodoSearchGridRow<T> row = new TipoBasicNodoSearchGridRow<T>(elem);
			result.add(row);
		}
		return result;
	}

}
