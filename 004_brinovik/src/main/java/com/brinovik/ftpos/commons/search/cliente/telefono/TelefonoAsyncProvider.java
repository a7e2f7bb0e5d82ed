/*
 * Turns a caller-supplied set of phones into TelefonoRow objects for the phone search dialog. The
 * set is passed to the superclass and also kept for search().
 */
package com.brinovik.ftpos.commons.search.cliente.telefono;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TelefonoAsyncProvider extends ExistingListAsyncProvider<Telefono,TelefonoRow> {
    private final Set<Telefono> telefonos;

    public TelefonoAsyncProvider(Set<Telefono> telefonos) {
        super(telefonos);
        this.telefonos = telefonos;
    }
	@Override
	public List<TelefonoRow> search() {
		List<TelefonoRow> result=new ArrayList<TelefonoRow>();
		// No text filter applies here, and row order follows the set's iteration order.
		for (Telefono elem:telefonos) {
		  TelefonoRow row=new TelefonoRow(elem);
		  result.add(row);
		}
		return result;
	}
}
