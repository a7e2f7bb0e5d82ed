/*
 * Search dialog for product groups, backed by a GrupoDeProductosAsyncProvider over the given
 * manager, with the filter passed in as the starting text.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;

import org.eclipse.swt.widgets.Shell;

public class GrupoDeProductosSearchDialog extends SimpleSearchDialog<GrupoDeProductosSearchGridRow> {

	public GrupoDeProductosSearchDialog(Shell parentShell,IGrupoDeProductosManager manager, String elemDescription, String filter) {
		super(Grupo.class, parentShell, GrupoDeProductosSearchGridRow.class, new GrupoDeProductosAsyncProvider(manager), elemDescription, filter);
	}

	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	};
}
