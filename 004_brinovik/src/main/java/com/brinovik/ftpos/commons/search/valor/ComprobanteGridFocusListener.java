/*
 * Focus listener for comprobante search dialogs: after the base focus changes it relabels the
 * confirm button with the retrieve text, casting the dialog to AbstractComprobanteSearchDialog.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.commons.search.GridFocusListener;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;

public class ComprobanteGridFocusListener<ROW extends BaseSearchGridRow<?>> extends GridFocusListener<ROW> {

	ComprobanteGridFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}

	@Override
	protected void doExtraChanges() {
		super.doExtraChanges();
		((AbstractComprobanteSearchDialog)searchDialog).confirmButton.changeText("@@Retrieve");
	}
}
