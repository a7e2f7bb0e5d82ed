/*
 * Clears the search dialog's confirm flag. Only while the filter is visible does it relabel the
 * return-to-filter button to go back to the filter.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.AbstractGridRow;

public class GridFocusListener<ROW extends AbstractGridRow> extends AbstractSearchDialogFocusListener<ROW>{

	protected GridFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}

	@Override
	protected void doExtraChanges(){
    	searchDialog.confirm = false;
    	if (searchDialog.isFiltroVisible()){
    		searchDialog.returnToFilterButton.changeText("@@GoToFilter");
    	}
	}

}
