/*
 * Search field for picking one phone from a fixed set. Each new dialog is a TelefonoSearchDialog
 * over that set.
 */
package com.brinovik.ftpos.commons.search.cliente.telefono;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class TelefonoSearchBox extends SearchBox<TelefonoRow>{
	private final Set<Telefono> telefonos;
    
	public TelefonoSearchBox(Composite parent, int style, Set<Telefono> telefonos) {
		super(parent, style, "Telefonos", "Seleccione un tel\u00e9fono", 0);
		this.telefonos = telefonos;
	}

	@Override
	protected SimpleSearchDialog<TelefonoRow> getNewDialog() {
		// Falls back to this widget's own shell when the inherited parentShell field is null.
		return new TelefonoSearchDialog(parentShell!=null?parentShell:getShell(), telefonos);
	}
}
