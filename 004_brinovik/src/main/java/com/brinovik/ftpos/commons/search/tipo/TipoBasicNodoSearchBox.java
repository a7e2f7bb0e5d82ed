/*
 * A single-choice search box over a fixed list of TipoBasicNodo values. It stores the list, the
 * row class and the item description given at construction. Each dialog it opens is a
 * TipoBasicNodoSearchDialog built from these values and from the box's current text.
 */
package com.brinovik.ftpos.commons.search.tipo;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TipoBasicNodoSearchBox<T extends TipoBasicNodo> extends SearchBox<TipoBasicNodoSearchGridRow<T>> {

	protected List<T> list;
	private String descripcionElementos;
	private Class<? extends TipoBasicNodoSearchGridRow<T>> gridClass;

	public TipoBasicNodoSearchBox(Class<? extends TipoBasicNodoSearchGridRow<T>> gridClass, Composite parent, int style, List<T> list, String label, String messageText, String descripcionElementos, int minChars) {
		super(parent, style, label, messageText, minChars);
		this.gridClass = gridClass;
		this.list = list;
		this.descripcionElementos = descripcionElementos;
	}

	@Override
	protected SimpleSearchDialog<? extends TipoBasicNodoSearchGridRow<T>> getNewDialog() {
		// Passes the box's own list reference, so changes made to list before a dialog opens are
		// seen by that dialog.
		return new TipoBasicNodoSearchDialog<T>(gridClass, getShell(), list, descripcionElementos, getText());
	}
	
	public void setValue(T tipo) {
		this.setValue(new TipoBasicNodoSearchGridRow<T>(tipo));
	}


}
