/*
 * The in-memory counterpart for the multiple-selection dialog: it filters a given Nodo list by
 * prefix on nombre or descripcion and wraps each match in a NodoMultipleSearchGridRow. Unlike the
 * manager-backed provider, it does not mark rows that were accumulated earlier as selected.
 */
package com.brinovik.ftpos.commons.search.nodo.multiple;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.josql.JoSQL;

import java.util.ArrayList;
import java.util.List;

public class NodoMultipleExistingListAsyncProvider extends
		ExistingListAsyncProvider<Nodo, NodoMultipleSearchGridRow> {

	public NodoMultipleExistingListAsyncProvider(List<Nodo> super_lista) {
		super(super_lista);
	}

	@Override
	public List<NodoMultipleSearchGridRow> search() {
		List<Nodo> elementos = findByDescription();
		ArrayList<NodoMultipleSearchGridRow> result = new ArrayList<NodoMultipleSearchGridRow>();
		for (Nodo elem : elementos) {
			NodoMultipleSearchGridRow row = new NodoMultipleSearchGridRow(elem);
			result.add(row);
		}
		return result;
	}

	@Override
	protected List<Nodo> findByDescription() {
		// The "%" suffix makes a prefix match on both columns, so "nor" matches a nombre of
		// "norte".
		String textFilter = getFilter().getTextFilter()+"%";
		return JoSQL.filter(list,
				"nombre like ? or descripcion like ?", new Object[] {
						textFilter, textFilter});
	}

}
