/*
 * A search box labelled GLN that is bound to an address set given at construction; each call to
 * getNewDialog builds a fresh dialog over that same set.
 */
package com.brinovik.ftpos.commons.search.gln;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class GlnSearchBox extends SearchBox<GlnRow> {

	private final Set<Direccion> direcciones;

	public GlnSearchBox(Composite parent, int style, Set<Direccion> direcciones) {
		super(parent, style, "GLN", "Seleccione un GLN", 0);
		this.direcciones = direcciones;
	}

	@Override
	protected SimpleSearchDialog<GlnRow> getNewDialog() {
		// Uses this widget's own shell when no parent shell has been set.
		return new GlnSearchDialog(parentShell != null ? parentShell : getShell(), direcciones);
	}
}
