/*
 * Keeps the base confirm-mode changes but, by running after them, replaces the confirm label with
 * a filter label.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.AbstractGridRow;

public class ProductOnDemandSearchTextFocusListener<ROW extends AbstractGridRow> extends FilterTextFocusListener<ROW>{

	protected ProductOnDemandSearchTextFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}

	@Override
	protected void doExtraChanges(){
		super.doExtraChanges();
		searchDialog.confirmButton.changeText("@@Filtrar");
	}

}
