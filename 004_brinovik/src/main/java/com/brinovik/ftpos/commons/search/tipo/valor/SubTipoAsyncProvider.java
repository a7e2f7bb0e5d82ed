/*
 * Builds SubTipoSearchGridRow results for sub value types from a list fixed at construction,
 * reusing the base description filter.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;

import java.util.ArrayList;
import java.util.List;

public class SubTipoAsyncProvider extends ExistingListAsyncProvider<SubTipoValor,SubTipoSearchGridRow> {

	public SubTipoAsyncProvider(List<SubTipoValor> tipos) {
		super(tipos);
	}

	@Override
	public List<SubTipoSearchGridRow> search() {
		// Each call returns a new list in the filtered order, which is empty when nothing matches.
		List<SubTipoValor> elementos = this.findByDescription();
		ArrayList<SubTipoSearchGridRow> result = new ArrayList<SubTipoSearchGridRow>();
		for (SubTipoValor elem : elementos) {
			SubTipoSearchGridRow row = new SubTipoSearchGridRow(elem);
			result.add(row);
		}
		return result;
	}	
	
}
