/*
 * Provider for multi-select searches. It filters the list through the inherited description search
 * and marks rows whose element is already selected, so reopening the dialog shows earlier choices
 * checked.
 */
package com.brinovik.ftpos.commons.search.tipo.multiple;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.ArrayList;
import java.util.List;

public class TipoBasicMultipleAsyncProvider<T extends TipoBasic> extends
		ExistingListAsyncProvider<T, TipoBasicMultipleSearchGridRow<T>> {

	/**
	 * Elements already chosen. It may be null, in which case no row is preselected.
	 */
	private final List<T> selection;

	public TipoBasicMultipleAsyncProvider(List<T> list, List<T> selection) {
		super(list);
		this.selection = selection;
	}

	@Override
	public List<TipoBasicMultipleSearchGridRow<T>> search() {
		List<T> elementos = findByDescription();
		ArrayList<TipoBasicMultipleSearchGridRow<T>> result = new ArrayList<TipoBasicMultipleSearchGridRow<T>>();
		for (T elem : elementos) {
			TipoBasicMultipleSearchGridRow<T> row = new TipoBasicMultipleSearchGridRow<T>(elem);
			// List.contains compares with equals, so preselection depends on how the element type
			// defines equality.
			if (selection != null && selection.contains(elem)) {
				row.setSelected(true);
			}
			result.add(row);
		}
		return result;
	}

}
