/*
 * Factory for the grid's column editors. Each static method returns a new Editor that pairs an
 * IZEditor.Type with a NatTable cell editor, an editable rule and a validator. Most factories use
 * the two-argument constructor, which defaults to always editable and always valid. The numeric
 * text editors add a BigDecimal-based validator, the read-only checkbox uses a never-editable
 * rule, and the button and image editors carry no cell editor. Because every call builds fresh
 * objects, changing the rule or validator of one Editor through its setters does not affect the
 * others.
 */
package com.brinovik.ftpos.grid.model;

import com.brinovik.ftpos.grid.edit.editor.ZDateCellEditor;
import com.brinovik.ftpos.grid.edit.editor.ZNumericCellEditor;
import com.brinovik.ftpos.grid.edit.editor.ZNumericUnsignedCellEditor;
import com.brinovik.ftpos.grid.edit.editor.ZTextCellEditor;

import java.math.BigDecimal;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.IComboBoxDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class ZEditors {

	/**
	 * Holds one editor definition. The type and cell editor are fixed at construction, while the
	 * editable rule and validator can be replaced later through the setters.
	 */
	public static class Editor implements IZEditor {

		private final ICellEditor cellEditor;
		private IEditableRule editableRule;
		private final Type type;
		private IDataValidator dataValidator;

		public Editor(Type type, ICellEditor cellEditor, IEditableRule editableRule, IDataValidator dataValidator) {
			this.type = type;
			this.cellEditor = cellEditor;
			this.editableRule = editableRule;
			this.dataValidator = dataValidator;
		}

		/**
		 * Shorter form for editors that accept any value and whose cells can always be edited.
		 */
		public Editor(Type type, ICellEditor cellEditor) {
			this(type, cellEditor, IEditableRule.ALWAYS_EDITABLE, IDataValidator.ALWAYS_VALID);
		}

		@Override
		public Type getType() {
			return type;
		}

		@Override
		public ICellEditor getCellEditor() {
			return cellEditor;
		}

		@Override
		public IEditableRule getEditableRule() {
			return editableRule;
		}

		public void setEditableRule(IEditableRule editableRule) {
			this.editableRule = editableRule;
		}

		@Override
		public IDataValidator getValidator() {
			return dataValidator;
		}

		public void setDataValidator(IDataValidator dataValidator) {
			this.dataValidator = dataValidator;
		}

	}

	public static Editor getReadOnlyCheckBoxEditor() {
		return new ZEditors.Editor(IZEditor.Type.CHECKBOX, new CheckBoxCellEditor(), IEditableRule.NEVER_EDITABLE,
				IDataValidator.ALWAYS_VALID);
	}

	/**
	 * With a null cell editor, getCellEditor returns null for this type and for IMAGE below, so
	 * callers cannot rely on an editor instance for them.
	 */
	public static Editor getButtonEditor() {
		return new ZEditors.Editor(IZEditor.Type.BUTTON, null);
	}

	public static Editor getImageEditor() {
		return new ZEditors.Editor(IZEditor.Type.IMAGE, null);
	}

	public static Editor getCheckBoxEditor() {
		return new ZEditors.Editor(IZEditor.Type.CHECKBOX, new CheckBoxCellEditor());
	}

	/**
	 * The combo's choices come from the given provider, which is passed on without a null check.
	 */
	public static Editor getComboboxEditor(IComboBoxDataProvider dataProvider) {
		return new ZEditors.Editor(IZEditor.Type.COMBO, new ComboBoxCellEditor(dataProvider));
	}

	public static Editor getTextEditor() {
		return new ZEditors.Editor(IZEditor.Type.TEXT, new ZTextCellEditor());
	}

	/**
	 * Typed TEXT like the plain text editor, so the Type alone does not tell numeric from free
	 * text; only the cell editor and validator differ.
	 */
	public static Editor getNumericTextEditor() {
		return new ZEditors.Editor(IZEditor.Type.TEXT, new ZNumericCellEditor(), IEditableRule.ALWAYS_EDITABLE,
				getNumericValidator());
	}

	public static Editor getDateEditor() {
		return new ZEditors.Editor(IZEditor.Type.DATE, new ZDateCellEditor());
	}

	/**
	 * Uses the same validator as the signed numeric editor, and that validator accepts negative
	 * input such as "-5". Any sign restriction therefore rests with the unsigned cell editor
	 * itself.
	 */
	public static Editor getNumericUnsignedTextEditor() {
		return new ZEditors.Editor(IZEditor.Type.TEXT, new ZNumericUnsignedCellEditor(), IEditableRule.ALWAYS_EDITABLE,
				getNumericValidator());
	}

	/**
	 * Both validate overloads apply one test: a value is valid when its toString form parses as a
	 * BigDecimal. For example, "12.50" and "1e3" pass, while "12,5" and "abc" fail. A null value
	 * makes toString throw, and the catch turns that into invalid. Each call returns a new
	 * validator instance.
	 */
	private static IDataValidator getNumericValidator() {
		return new IDataValidator() {

			public boolean validate(int columnIndex, int rowIndex, Object newValue) {
				try {
					new BigDecimal(newValue.toString()); // validation
					return true; // valid
				}
				catch (Exception ex) {
					return false; // invalid
				}
			}

			@Override
			public boolean validate(ILayerCell cell, IConfigRegistry configRegistry, Object newValue) {
				try {
					new BigDecimal(newValue.toString()); // validation
					return true; // valid
				}
				catch (Exception ex) {
					return false; // invalid
				}
			}
		};
	}
}
