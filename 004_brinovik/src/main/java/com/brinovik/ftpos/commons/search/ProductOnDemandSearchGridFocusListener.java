/*
 * Applies the base grid focus changes, then relabels the confirm button to add to the list.
 */
package com.brinovik.ftpos.commons.search;

public class ProductOnDemandSearchGridFocusListener<ROW extends AbstractBasicSearchGridRow<?>> extends GridFocusListener<ROW> {

	ProductOnDemandSearchGridFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}

	@Override
	protected void doExtraChanges(){
		super.doExtraChanges();
		searchDialog.confirmButton.changeText("@@AddtoList");
	}
}
