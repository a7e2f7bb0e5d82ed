/*
 * A search dialog over TipoBasic values with zero minimum characters. One constructor takes a
 * ready provider; the other builds a TipoBasicAsyncProvider from a list and passes it on.
 */
package com.brinovik.ftpos.commons.search.tipo;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class TipoBasicSearchDialog<T extends TipoBasic> extends SimpleSearchDialog<TipoBasicSearchGridRow<T>> {
	
	public TipoBasicSearchDialog(Class<? extends TipoBasicSearchGridRow<T>> gridClass, TipoBasicAsyncProvider<T> asyncProvider, Shell parentShell, String descripcionElementos, String filtro) {
		super(TipoBasic.class, parentShell, gridClass, asyncProvider, descripcionElementos, 0, filtro);
	}
	
	public TipoBasicSearchDialog(Class<? extends TipoBasicSearchGridRow<T>> gridClass, Shell parentShell, List<T> tipos, String descripcionElementos, String filtro) {
		this(gridClass, new TipoBasicAsyncProvider<T>(tipos), parentShell, descripcionElementos, filtro);
	}
	
}
