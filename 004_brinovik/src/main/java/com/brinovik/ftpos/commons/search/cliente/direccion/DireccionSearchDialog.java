package com.brinovik.ftpos.commons.search.cliente.direccion;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Cuadro de Dialogo de Seleccion de una direccion de una lista tipo ListGrid
 */
public class DireccionSearchDialog extends SimpleSearchDialog<DireccionRow>{

	public DireccionSearchDialog(Shell parentShell, Set<Direccion> direcciones) {
		// The provider wraps the same set given to the box, so the dialog lists exactly those
		// addresses.
		super(Direccion.class, parentShell, DireccionRow.class, new DireccionAsyncProvider(direcciones), "Direcciones",0);
	}
}
