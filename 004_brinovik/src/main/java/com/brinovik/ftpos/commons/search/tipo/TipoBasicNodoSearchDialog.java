/*
 * A search dialog over TipoBasicNodo values with zero minimum characters. One constructor takes a
 * ready provider; the other builds a TipoBasicNodoAsyncProvider from a list and passes it on. In
 * both cases the base class gets TipoBasic.class as the entity class.
 */
package com.brinovik.ftpos.commons.search.tipo;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class TipoBasicNodoSearchDialog<T extends TipoBasicNodo> extends SimpleSearchDialog<TipoBasicNodoSearchGridRow<T>> {
	
	
	
	public TipoBasicNodoSearchDialog(Class<? extends TipoBasicNodoSearchGridRow<T>> gridClass,TipoBasicNodoAsyncProvider<T> asyncProvider, Shell parentShell, String descripcionElementos, String filtro) {
		super(TipoBasic.class, parentShell, gridClass, asyncProvider, descripcionElementos, 0, filtro);
	}
	
	public TipoBasicNodoSearchDialog(Class<? extends TipoBasicNodoSearchGridRow<T>> gridClass,Shell parentShell, List<T> tipos, String descripcionElementos, String filtro) {
		this(gridClass,new TipoBasicNodoAsyncProvider<T>(tipos), parentShell, descripcionElementos, filtro);
	}

	
}
