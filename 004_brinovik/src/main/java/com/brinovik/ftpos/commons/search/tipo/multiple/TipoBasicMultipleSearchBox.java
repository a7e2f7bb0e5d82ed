/*
 * Multi-select search box over a list of TipoBasic elements. Current choices live in the base box
 * as TipoBasicMultipleSearchGridRow rows. getTipos unwraps them, and opening the dialog passes
 * both the full list and those choices so they come back checked.
 */
package com.brinovik.ftpos.commons.search.tipo.multiple;

import com.brinovik.ftpos.commons.search.AbstractSearchDialog;
import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TipoBasicMultipleSearchBox<T extends TipoBasic> extends
		MultipleSearchBox<TipoBasicMultipleSearchGridRow<T>> {

	/**
	 * The full candidate list that every dialog searches. It is shared by reference, not copied.
	 */
	protected List<T> list;
	private final String descripcionElementos;
	private final Class<? extends TipoBasicMultipleSearchGridRow<T>> gridClass;

	public TipoBasicMultipleSearchBox(Class<? extends TipoBasicMultipleSearchGridRow<T>> gridClass, Composite parent,
			int style, List<T> list, String label, String messageText, String descripcionElementos, int minChars) {
		super(parent, style, label, messageText, minChars);
		this.gridClass = gridClass;
		this.list = list;
		this.descripcionElementos = descripcionElementos;
	}

	@Override
	protected AbstractSearchDialog<TipoBasicMultipleSearchGridRow<T>> getNewDialog() {
		// getTipos() is evaluated at each opening, so the dialog always reflects the current
		// choices.
		return new TipoBasicMultipleSearchDialog<T>(gridClass, getShell(), list, getTipos(), descripcionElementos,
				getText());
	}

	public void setValue(List<T> tipos) {
		// A null argument leaves the current values untouched. An empty list is passed on as an
		// empty row list.
		if (tipos == null) {
			return;
		}
		List<TipoBasicMultipleSearchGridRow<T>> list = new ArrayList<TipoBasicMultipleSearchGridRow<T>>();
		for (TipoBasic tipo : tipos) {
			// The row is built raw because the loop variable is typed as TipoBasic rather than T.
			list.add(new TipoBasicMultipleSearchGridRow(tipo));
		}
		setValues(list);
	}

	/**
	 * Builds a new list on each call, in the base box's value order. Changing it does not change
	 * the box.
	 */
	public List<T> getTipos() {
		List<T> tipos = new ArrayList<T>();
		for (TipoBasicMultipleSearchGridRow<T> row : getValues()) {
			tipos.add(row.getTipo());
		}
		return tipos;
	}
}
