/*
 * Multi-select dialog for TipoBasic elements that plugs a TipoBasicMultipleAsyncProvider and a row
 * class into the generic SimpleSearchDialog.
 */
package com.brinovik.ftpos.commons.search.tipo.multiple;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class TipoBasicMultipleSearchDialog<T extends TipoBasic> extends
		SimpleSearchDialog<TipoBasicMultipleSearchGridRow<T>> {

	public TipoBasicMultipleSearchDialog(Class<? extends TipoBasicMultipleSearchGridRow<T>> gridClass,
			TipoBasicMultipleAsyncProvider<T> asyncProvider, Shell parentShell, String descripcionElementos,
			String filtro) {
		// TipoBasic.class is passed as the entity class and 0 as the numeric argument, whatever T
		// is.
		super(TipoBasic.class, parentShell, gridClass, asyncProvider, descripcionElementos, 0, filtro);
	}

	public TipoBasicMultipleSearchDialog(Class<? extends TipoBasicMultipleSearchGridRow<T>> gridClass,
			Shell parentShell, List<T> tipos, List<T> tiposSeleccionados, String descripcionElementos, String filtro) {
		// Builds the provider from the full list and the current choices, so those rows open
		// already checked.
		this(gridClass, new TipoBasicMultipleAsyncProvider<T>(tipos, tiposSeleccionados), parentShell,
				descripcionElementos, filtro);
	}
}
