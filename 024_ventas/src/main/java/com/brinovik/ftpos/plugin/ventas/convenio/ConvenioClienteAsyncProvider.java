/*
 * Adapts an existing collection of EntidadRelacion into grid rows. search wraps each element, in
 * the collection's iteration order, in a ConvenioClienteGridRow, and presizes the list to the
 * collection's size.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConvenioClienteAsyncProvider extends ExistingListAsyncProvider<EntidadRelacion, ConvenioClienteGridRow> {

	public ConvenioClienteAsyncProvider(Collection<EntidadRelacion> list) {
		super(list);
	}

	@Override
	protected List<ConvenioClienteGridRow> search() {
		List<ConvenioClienteGridRow> rows = new ArrayList<ConvenioClienteGridRow>(list.size());
		for (EntidadRelacion er : list) {
			rows.add(new ConvenioClienteGridRow(er));
		}
		return rows;
	}
	
}
