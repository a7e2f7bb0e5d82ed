/*
 * Puts the search dialog into confirm mode and relabels its buttons. The return-to-filter button
 * now offers going to the grid, and the confirm button offers confirming.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.AbstractGridRow;

public class FilterTextFocusListener<ROW extends AbstractGridRow> extends AbstractSearchDialogFocusListener<ROW>{

	protected FilterTextFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}

	@Override
	protected void doExtraChanges(){
    	searchDialog.confirm = true;
    	searchDialog.returnToFilterButton.changeText("@@GoToGrid");
    	searchDialog.confirmButton.changeText("@@Confirmar");
	}

}
