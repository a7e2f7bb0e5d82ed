/*
 * A single-choice search box over a fixed list of TipoBasic values. It stores the list, the row
 * class and the item description given at construction. Each dialog it opens is a
 * TipoBasicSearchDialog built from these values and from the box's current text. build keeps typed
 * text in the user's own casing.
 */
package com.brinovik.ftpos.commons.search.tipo;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TipoBasicSearchBox<T extends TipoBasic> extends SearchBox<TipoBasicSearchGridRow<T>> {

	protected List<T> list;
	private final String descripcionElementos;
	private final Class<? extends TipoBasicSearchGridRow<T>> gridClass;

	public TipoBasicSearchBox(Class<? extends TipoBasicSearchGridRow<T>> gridClass, Composite parent, int style, List<T> list, String label, String messageText, String descripcionElementos, int minChars) {
		super(parent, style, label, messageText, minChars);
		this.gridClass = gridClass;
		this.list = list;
		this.descripcionElementos = descripcionElementos;
	}

	@Override
	protected SimpleSearchDialog<? extends TipoBasicSearchGridRow<T>> getNewDialog() {
		// Passes the box's own list reference, so changes made to list before a dialog opens are
		// seen by that dialog.
		return new TipoBasicSearchDialog<T>(gridClass, this.getShell(), list, descripcionElementos, this.getText());
	}
	
	public void setValue(T tipo) {
		this.setValue(new TipoBasicSearchGridRow<T>(tipo));
	}

	public TipoBasicSearchBox(Class<? extends TipoBasicSearchGridRow<T>> gridClass,
			Composite parent, int style, List<T> list, String label,
			String messageText, String descripcionElementos, int minChars, boolean required) {
		// Like the first constructor, but also passes the required flag, with null for the base
		// class's last argument.
		super(parent, style, label, messageText, minChars, required, null);
		this.gridClass = gridClass;
		this.list = list;
		this.descripcionElementos = descripcionElementos;
	}

	@Override
	protected void build(Composite parent, String titulo, String messageText) {
		super.build(parent, titulo, messageText);
		// Runs after the base build so the text field already exists.
		textfield.setUpperCase(false);
	}

}
