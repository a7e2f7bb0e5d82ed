/*
 * Turns a caller-supplied set of addresses into DireccionRow objects for the address search
 * dialog. The set is passed to the superclass and also kept for search().
 */
package com.brinovik.ftpos.commons.search.cliente.direccion;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DireccionAsyncProvider extends ExistingListAsyncProvider<Direccion,DireccionRow> {
    private final Set<Direccion> direcciones;

    public DireccionAsyncProvider(Set<Direccion> direcciones) {
        super(direcciones);
        this.direcciones = direcciones;
    }
	@Override
	public List<DireccionRow> search() {
		List<DireccionRow> result=new ArrayList<DireccionRow>();
		// No text filter applies here, and row order follows the set's iteration order.
		for (Direccion elem:direcciones) {
		  DireccionRow row=new DireccionRow(elem);
		  result.add(row);
		}
		return result;
	}
}
