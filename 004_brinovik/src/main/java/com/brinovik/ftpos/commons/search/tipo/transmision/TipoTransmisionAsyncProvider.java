/*
 * Supplies grid rows for transmission-type searches by filtering the list given at construction
 * and wrapping each match in a TipoTransmisionSearchGridRow.
 */
package com.brinovik.ftpos.commons.search.tipo.transmision;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicAsyncProvider;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.ArrayList;
import java.util.List;

public class TipoTransmisionAsyncProvider extends TipoBasicAsyncProvider {

	public TipoTransmisionAsyncProvider(List<TipoTransmision> tipos) {
		super(tipos);
	}
	
	@Override
	public List<TipoTransmisionSearchGridRow> search() {
		// findByDescription does the filtering in the base provider; the loop keeps its order, and
		// a fresh list is returned, so no matches gives an empty list.
		List<TipoTransmision> elementos = this.findByDescription();
		ArrayList<TipoTransmisionSearchGridRow> result = new ArrayList<TipoTransmisionSearchGridRow>();
		for (TipoTransmision elem : elementos) {
			TipoTransmisionSearchGridRow row = new TipoTransmisionSearchGridRow(elem);
			result.add(row);
		}
		return result;
	}	
	
}
