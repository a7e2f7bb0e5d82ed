/*
 * Builds search grid rows from an OperacionValor list supplied up front: search() makes one
 * ComprobanteSearchGridRow per element, in list order, with no filtering.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

import java.util.ArrayList;
import java.util.List;

public class ComprobanteExistingListProvider extends ExistingListAsyncProvider<OperacionValor, ComprobanteSearchGridRow> {

	private final List<OperacionValor> comprobantes;

	public ComprobanteExistingListProvider(List<OperacionValor> comprobantes) {
		super(comprobantes);
		this.comprobantes = comprobantes;
	}

	@Override
	public List<ComprobanteSearchGridRow> search() {
		
		// An empty list gives an empty result.
		List<ComprobanteSearchGridRow> result = new ArrayList<>();
        for (OperacionValor elem : comprobantes) {
        	ComprobanteSearchGridRow row = new ComprobanteSearchGridRow(elem);
            result.add(row);
        }
        return result;
	}

}
