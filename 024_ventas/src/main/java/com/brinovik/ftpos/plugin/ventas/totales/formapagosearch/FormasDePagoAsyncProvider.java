/*
 * Feeds an already-built collection of FormaDePagoGridRow to the async search. Each search call
 * returns a new ArrayList copy of that collection, so changing a result leaves the stored
 * collection untouched.
 */
package com.brinovik.ftpos.plugin.ventas.totales.formapagosearch;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FormasDePagoAsyncProvider extends ExistingListAsyncProvider<FormaDePagoGridRow,FormaDePagoGridRow> {

	public FormasDePagoAsyncProvider(Collection<FormaDePagoGridRow> list){
		super(list);
	}
	
	@Override
	protected List<FormaDePagoGridRow> search() {
		return new ArrayList<>(super.list);
	}
}
