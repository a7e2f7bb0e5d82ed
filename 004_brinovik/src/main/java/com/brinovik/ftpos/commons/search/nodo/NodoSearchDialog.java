/*
 * A search dialog for Nodo backed by a NodoAsyncProvider over the given in-memory list. The two
 * constructors differ only in whether a minimum character count is passed to the base dialog, and
 * filter is the initial search text.
 */
package com.brinovik.ftpos.commons.search.nodo;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class NodoSearchDialog extends
		SimpleSearchDialog<NodoSearchGridRow> {

	public NodoSearchDialog(Shell parentShell, List<Nodo> list, String entityDescription, String filter) {
		super(Nodo.class, parentShell, NodoSearchGridRow.class,
				new NodoAsyncProvider(list), entityDescription, filter);
	}
	public NodoSearchDialog(Shell parentShell, List<Nodo> list, String entityDescription, int numChar, String filter) {
		super(Nodo.class, parentShell, NodoSearchGridRow.class,
				new NodoAsyncProvider(list), entityDescription, numChar, filter);
	}




}
