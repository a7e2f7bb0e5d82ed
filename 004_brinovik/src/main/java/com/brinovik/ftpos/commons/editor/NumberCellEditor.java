package com.brinovik.ftpos.commons.editor;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor for whole quantities: only digits can be typed, the value is an Integer (null
 * while the cell is empty; nine digits at most, so it always fits) and it is shown right-aligned.
 */
public class NumberCellEditor extends TextCellEditor {

	public NumberCellEditor(Composite parent) {
		super(parent, SWT.RIGHT);
		text.setTextLimit(9);
		text.addVerifyListener(e -> e.doit = e.text.chars().allMatch(Character::isDigit));
	}

	@Override
	protected Object doGetValue() {
		String value = (String) super.doGetValue();
		return value.isEmpty() ? null : Integer.valueOf(value);
	}

	@Override
	protected void doSetValue(Object value) {
		super.doSetValue(value == null ? "" : value.toString());
	}
}
