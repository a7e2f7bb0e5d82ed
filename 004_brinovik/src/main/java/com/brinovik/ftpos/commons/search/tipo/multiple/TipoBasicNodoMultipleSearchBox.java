/*
 * Multi-select search box over TipoBasicNodo elements. Choices are held in the base box as
 * TipoBasicNodoMultipleSearchGridRow rows. getTipos unwraps them, and opening the dialog hands
 * over the full list plus those choices so they come back checked.
 */
package com.brinovik.ftpos.commons.search.tipo.multiple;

import com.brinovik.ftpos.commons.search.AbstractSearchDialog;
import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TipoBasicNodoMultipleSearchBox<T extends TipoBasicNodo> extends
		MultipleSearchBox<TipoBasicNodoMultipleSearchGridRow<T>> {

	/**
	 * The candidate list searched by each dialog. It is held by reference, so later changes to it
	 * show in the next search.
	 */
	protected List<T> list;
	private final String descripcionElementos;
	private final Class<? extends TipoBasicNodoMultipleSearchGridRow<T>> gridClass;

	public TipoBasicNodoMultipleSearchBox(Class<? extends TipoBasicNodoMultipleSearchGridRow<T>> gridClass,
			Composite parent, int style, List<T> list, String label, String messageText, String descripcionElementos,
			int minChars) {
		super(parent, style, label, messageText, minChars);
		this.gridClass = gridClass;
		this.list = list;
		this.descripcionElementos = descripcionElementos;
	}

	@Override
	protected AbstractSearchDialog<TipoBasicNodoMultipleSearchGridRow<T>> getNewDialog() {
		// The current choices are read again at each opening, so the dialog matches what the box
		// holds now.
		return new TipoBasicNodoMultipleSearchDialog<T>(gridClass, getShell(), list, getTipos(), descripcionElementos,
				getText());
	}

	public void setValue(List<T> tipos) {
		// Null leaves the current values as they are, while an empty list is passed on as an empty
		// row list.
		if (tipos == null) {
			return;
		}
		List<TipoBasicNodoMultipleSearchGridRow<T>> list = new ArrayList<TipoBasicNodoMultipleSearchGridRow<T>>();
		for (TipoBasicNodo tipo : tipos) {
			// Built raw because the loop variable is typed as TipoBasicNodo rather than T.
			list.add(new TipoBasicNodoMultipleSearchGridRow(tipo));
		}
		setValues(list);
	}

	/**
	 * Returns a fresh list on every call, in the base box's order. Editing it does not alter the
	 * box.
	 */
	public List<T> getTipos() {
		List<T> tipos = new ArrayList<T>();
		for (TipoBasicNodoMultipleSearchGridRow<T> row : getValues()) {
			tipos.add(row.getTipo());
		}
		return tipos;
	}
}
