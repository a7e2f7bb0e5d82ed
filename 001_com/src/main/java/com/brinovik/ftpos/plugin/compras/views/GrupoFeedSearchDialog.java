/*
 * Search dialog over a caller-supplied list of Grupo objects, served through a
 * GrupoFeedAsyncProvider and starting with the given filter text. Unique-result confirmation is
 * switched off, and filter text is not reported as upper-cased.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeProductosSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.plugin.compras.views.providers.GrupoFeedAsyncProvider;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class GrupoFeedSearchDialog extends SimpleSearchDialog<GrupoDeProductosSearchGridRow> {

	public GrupoFeedSearchDialog(Shell parentShell, List<Grupo> dataSource, String filter, String elemDescription) {
		super(Grupo.class, parentShell, GrupoDeProductosSearchGridRow.class, new GrupoFeedAsyncProvider(dataSource), elemDescription, SWT.NONE, filter);
		this.setConfirmWhenUniqueResult(false);
	}
	
	/**
	 * Answers false to the base dialog's check on whether filter text is upper-cased.
	 */
	protected boolean isFilterTextUpperCased() {
		return false;
	}
}
