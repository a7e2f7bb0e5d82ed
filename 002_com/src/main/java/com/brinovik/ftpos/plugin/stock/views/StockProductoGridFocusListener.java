package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.GridFocusListener;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;

/**
 * Grid focus listener for stock searches. After the base changes, it relabels the confirm button
 * as adding the selected products to the list.
 */
public class StockProductoGridFocusListener<ROW extends AbstractBasicSearchGridRow<?>> extends GridFocusListener<ROW> {

	StockProductoGridFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}

	@Override
	protected void doExtraChanges() {
		super.doExtraChanges();
		searchDialog.confirmButton.changeText("@@AddtoList");
	}

}
