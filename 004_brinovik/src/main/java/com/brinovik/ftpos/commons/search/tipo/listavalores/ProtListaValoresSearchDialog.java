/*
 * Search dialog for list values that feeds a ProtListaValoresAsyncProvider, built from the given
 * list, into the generic base dialog.
 */
package com.brinovik.ftpos.commons.search.tipo.listavalores;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValoresDetalle;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class ProtListaValoresSearchDialog extends TipoBasicSearchDialog<PrototipoListaValoresDetalle> {

	/**
	 * Row class read once from a throwaway row built with a null value, then passed raw to the
	 * base constructor.
	 */
	private static Class<? extends TipoBasicSearchGridRow> gridClass = new ProtListaValoresSearchGridRow(null)
			.getClass();

	public ProtListaValoresSearchDialog(Shell parentShell, List<PrototipoListaValoresDetalle> tipos, String filtro) {
		super((Class) gridClass, new ProtListaValoresAsyncProvider(tipos), parentShell, "listas de valores", filtro);
	}

	@Override
	protected boolean getConfirmOnQuickSearch() {
		return true;
	}
}
