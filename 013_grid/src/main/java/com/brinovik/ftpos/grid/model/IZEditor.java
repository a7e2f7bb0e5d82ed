/*
 * Describes how a grid column edits its cells: the kind of editor, the NatTable cell editor, the
 * rule deciding whether a cell may be edited, and the validator applied to new values.
 */
package com.brinovik.ftpos.grid.model;

import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;

public interface IZEditor {

	public static enum Type {
		TEXT, COMBO, CHECKBOX, IMAGE, BUTTON, NONE, DATE
	}

	Type getType();

	IDataValidator getValidator();

	IEditableRule getEditableRule();

	ICellEditor getCellEditor();
}
