/*
 * Focus listener that ProductoSearchDialog installs on its grid: after the base class's extra
 * focus changes, it redraws the dialog's button bar.
 */
package com.brinovik.ftpos.commons.search.producto;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.commons.search.GridFocusListener;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;

public class ProductoSearchDialogGridFocusListener<ROW extends BaseSearchGridRow<?>> extends GridFocusListener<ROW> {

	public ProductoSearchDialogGridFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}
	
	@Override
	protected void doExtraChanges() {
		super.doExtraChanges();
		searchDialog.redrawButtonBar();
	}

	
}
