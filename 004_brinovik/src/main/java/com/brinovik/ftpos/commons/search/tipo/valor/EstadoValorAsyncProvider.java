/*
 * Turns a fixed list of value states into grid rows: the inherited description filter picks the
 * matches, and each one is wrapped in an EstadoValorSearchGridRow in the same order.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.grid.DataAsyncProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.ArrayList;
import java.util.List;

public class EstadoValorAsyncProvider extends ExistingListAsyncProvider<EstadoValor,EstadoValorSearchGridRow> implements DataAsyncProvider<EstadoValorSearchGridRow> {

	public EstadoValorAsyncProvider(List<EstadoValor> tipos) {
		super(tipos);
	}

	@Override
	public List<EstadoValorSearchGridRow> search() {
		// A new list is built on every call, so callers can keep or change it without touching the
		// provider's source list.
		List<EstadoValor> elementos = this.findByDescription();
		ArrayList<EstadoValorSearchGridRow> result = new ArrayList<EstadoValorSearchGridRow>();
		for (EstadoValor ev : elementos) {
			result.add(new EstadoValorSearchGridRow(ev));
		}
		return result;
	}
	

}
