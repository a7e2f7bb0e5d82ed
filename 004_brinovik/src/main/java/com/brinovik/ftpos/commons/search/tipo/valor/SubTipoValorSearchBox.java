/*
 * Single-select search box for sub value types that opens a SubTipoValorSearchDialog filtered by
 * the box text and wraps plain values in SubTipoSearchGridRow before storing them.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchBox;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class SubTipoValorSearchBox extends TipoBasicNodoSearchBox<SubTipoValor> {

	/**
	 * Label and prompt are both translated here, and no colon is added to the label.
	 */
	public SubTipoValorSearchBox(Composite parent, int style,
			List<SubTipoValor> list) {
		super(SubTipoSearchGridRow.class, parent, style, list, MessagesManager
				.tra("@@TipoComprobante"), MessagesManager
				.tra("@@SeleccioneUnTipoMessageText"), "tipos", 0);
	}
	
	/**
	 * titulo is used untranslated; only the prompt goes through translation.
	 */
	public SubTipoValorSearchBox(Composite parent, int style, String titulo, List<SubTipoValor> list) {
		super(SubTipoSearchGridRow.class, parent, style, list, titulo, MessagesManager
				.tra("@@SeleccioneUnTipoMessageText"), "tipos", 0);
		
	}
	
	@Override
	protected SubTipoValorSearchDialog getNewDialog() {
		// The current box text becomes the dialog's filter.
		return new SubTipoValorSearchDialog(getShell(), list,
				getText());
	}

	/**
	 * Passes fireEvent as true; the two-argument overload lets the caller choose.
	 */
	@Override
	public void setValue(SubTipoValor tipo) {
		setValue(tipo, true);
	}
	
	public void setValue(SubTipoValor tipo, boolean fireEvent) {
		setValue(new SubTipoSearchGridRow(tipo), fireEvent);
	}
	

}
