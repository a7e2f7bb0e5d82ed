/*
 * Turns a fixed set of addresses into GLN grid rows for a search dialog. The same set goes to the
 * superclass and is kept here for search(), which reads no filter text itself.
 */
package com.brinovik.ftpos.commons.search.gln;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GlnAsyncProvider extends ExistingListAsyncProvider<Direccion, GlnRow> {

	private final Set<Direccion> direcciones;

	public GlnAsyncProvider(Set<Direccion> direcciones) {
		super(direcciones);
		this.direcciones = direcciones;
	}

	@Override
	public List<GlnRow> search() {
		List<GlnRow> result = new ArrayList<GlnRow>();
		// Rows follow the set's iteration order, and an empty set gives an empty list.
		for (Direccion elem : direcciones) {
			GlnRow row = new GlnRow(elem);
			result.add(row);
		}
		return result;
	}

}
