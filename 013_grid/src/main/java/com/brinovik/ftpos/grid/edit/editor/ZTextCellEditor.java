package com.brinovik.ftpos.grid.edit.editor;

import com.brinovik.ftpos.grid.IZDisplayConverter;

import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text editor of the grid. Subclasses filter the typed text in verifyText, and a converter that
 * has an edition form shows the value in that form while editing.
 */
public class ZTextCellEditor extends TextCellEditor {

	@Override
	protected Text createEditorControl(Composite parent, int style) {
		Text text = super.createEditorControl(parent, style);
		text.addVerifyListener(this::verifyText);
		return text;
	}

	/**
	 * Accepts every change; set e.doit to false to reject one.
	 */
	protected void verifyText(VerifyEvent e) {
	}

	@Override
	public void setCanonicalValue(Object canonicalValue) {
		if (displayConverter instanceof IZDisplayConverter) {
			setEditorValue(((IZDisplayConverter) displayConverter).canonicalToDisplayValueForEdition(canonicalValue));
		} else {
			super.setCanonicalValue(canonicalValue);
		}
	}

}
