package com.brinovik.ftpos.commons.search.cliente.telefono;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Cuadro de Dialogo de Seleccion de un telefono de una lista tipo ListGrid
 */
public class TelefonoSearchDialog extends SimpleSearchDialog<TelefonoRow>{

	public TelefonoSearchDialog(Shell parentShell, Set<Telefono> telefonos) {
		// The provider wraps the same set given to the box, so the dialog lists exactly those
		// phones.
		super(Telefono.class, parentShell, TelefonoRow.class, new TelefonoAsyncProvider(telefonos), "Telefonos",0);
	}
}
