/*
 * Multi-select provider for TipoBasicNodo elements. It filters the list by description through the
 * inherited search and pre-checks rows whose element is already in the selection, so earlier
 * choices reappear checked.
 */
package com.brinovik.ftpos.commons.search.tipo.multiple;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.ArrayList;
import java.util.List;

public class TipoBasicNodoMultipleAsyncProvider<T extends TipoBasicNodo> extends
		ExistingListAsyncProvider<T, TipoBasicNodoMultipleSearchGridRow<T>> {

	/**
	 * Elements already chosen. Null means no row starts checked.
	 */
	private final List<T> selection;

	public TipoBasicNodoMultipleAsyncProvider(List<T> list, List<T> selection) {
		super(list);
		this.selection = selection;
	}

	@Override
	public List<TipoBasicNodoMultipleSearchGridRow<T>> search() {
		List<T> elementos = findByDescription();
		ArrayList<TipoBasicNodoMultipleSearchGridRow<T>> result = new ArrayList<TipoBasicNodoMultipleSearchGridRow<T>>();
		for (T elem : elementos) {
			TipoBasicNodoMultipleSearchGridRow<T> row = new TipoBasicNodoMultipleSearchGridRow<T>(elem);
			// List.contains compares with equals, so a match depends on the element type's
			// equality rather than identity.
			if (selection != null && selection.contains(elem)) {
				row.setSelected(true);
			}
			result.add(row);
		}
		return result;
	}

}
