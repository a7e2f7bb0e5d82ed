/*
 * Search dialog for address groups, backed by a GrupoDeDireccionesAsyncProvider built from the
 * given manager and opened with the given filter text.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

import org.eclipse.swt.widgets.Shell;

public class GrupoDeDireccionesSearchDialog extends SimpleSearchDialog<GrupoDeDireccionesSearchGridRow> {

	public GrupoDeDireccionesSearchDialog(Shell parentShell, IGrupoDireccionesManager manager, String elemDescription, String filter) {
		super(GrupoDeDirecciones.class, parentShell, GrupoDeDireccionesSearchGridRow.class, new GrupoDeDireccionesAsyncProvider(manager), elemDescription, filter);
	}

	/**
	 * Adds a minimum character count, which the superclass takes before the filter, the reverse of
	 * this constructor's parameter order.
	 */
	public GrupoDeDireccionesSearchDialog(Shell parentShell, IGrupoDireccionesManager manager, String elemDescription, String filter, int minChars) {
		super(GrupoDeDirecciones.class, parentShell, GrupoDeDireccionesSearchGridRow.class, new GrupoDeDireccionesAsyncProvider(manager), elemDescription, minChars, filter);
	}
}
