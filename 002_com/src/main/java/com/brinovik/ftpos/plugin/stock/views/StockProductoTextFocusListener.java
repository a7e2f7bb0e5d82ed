/*
 * Focus listener for the stock search filter text. After the shared extra changes, it relabels the
 * dialog's confirm button with the @@Filtrar message key; StockProductoSearchDialog creates it.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.commons.search.FilterTextFocusListener;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;

public class StockProductoTextFocusListener<ROW extends BaseSearchGridRow<?>> extends FilterTextFocusListener<ROW> {

	StockProductoTextFocusListener(
			SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}
	
	@Override
	protected void doExtraChanges() {
		super.doExtraChanges();
		
		searchDialog.confirmButton.changeText("@@Filtrar");
	}

}
