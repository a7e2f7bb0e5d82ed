/*
 * Multi-select dialog for TipoBasicNodo elements that joins a TipoBasicNodoMultipleAsyncProvider
 * and a row class to the generic SimpleSearchDialog.
 */
package com.brinovik.ftpos.commons.search.tipo.multiple;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class TipoBasicNodoMultipleSearchDialog<T extends TipoBasicNodo> extends
		SimpleSearchDialog<TipoBasicNodoMultipleSearchGridRow<T>> {

	public TipoBasicNodoMultipleSearchDialog(Class<? extends TipoBasicNodoMultipleSearchGridRow<T>> gridClass,
			TipoBasicNodoMultipleAsyncProvider<T> asyncProvider, Shell parentShell, String descripcionElementos,
			String filtro) {
		// TipoBasic.class, not TipoBasicNodo.class, is passed as the entity class, and 0 as the
		// numeric argument, for every T.
		super(TipoBasic.class, parentShell, gridClass, asyncProvider, descripcionElementos, 0, filtro);
	}

	public TipoBasicNodoMultipleSearchDialog(Class<? extends TipoBasicNodoMultipleSearchGridRow<T>> gridClass,
			Shell parentShell, List<T> tipos, List<T> tiposSeleccionados, String descripcionElementos, String filtro) {
		// Builds the provider from the full list and the current choices, so those rows open
		// already checked.
		this(gridClass, new TipoBasicNodoMultipleAsyncProvider<T>(tipos, tiposSeleccionados), parentShell,
				descripcionElementos, filtro);
	}
}
