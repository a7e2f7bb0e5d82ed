/*
 * Search field for picking one address from a fixed set. Each new dialog is a
 * DireccionSearchDialog over that same set.
 */
package com.brinovik.ftpos.commons.search.cliente.direccion;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class DireccionSearchBox extends SearchBox<DireccionRow>{
	private final Set<Direccion> direcciones;
    
	public DireccionSearchBox(Composite parent, int style, Set<Direccion> direcciones) {
		super(parent, style, "Direcciones", "Seleccione una direccion", 0);
		this.direcciones = direcciones;
	}

	@Override
	protected SimpleSearchDialog<DireccionRow> getNewDialog() {
		// Falls back to this widget's own shell when the inherited parentShell field is null.
		return new DireccionSearchDialog(parentShell!=null?parentShell:getShell(), direcciones);
	}
}
