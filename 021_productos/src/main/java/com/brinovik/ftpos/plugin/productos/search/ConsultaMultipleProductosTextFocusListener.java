/*
 * Filter-text focus listener that, after the base focus handling, relabels the dialog's confirm
 * button to "@@Filtrar".
 */
package com.brinovik.ftpos.plugin.productos.search;

import com.brinovik.ftpos.commons.search.FilterTextFocusListener;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.grid.AbstractGridRow;

public class ConsultaMultipleProductosTextFocusListener<ROW extends AbstractGridRow>
		extends FilterTextFocusListener<ROW> {

	protected ConsultaMultipleProductosTextFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}
	
	@Override
	protected void doExtraChanges() {
		super.doExtraChanges();
		
        //Cambio el botón ACEPTAR
        searchDialog.confirmButton.changeText("@@Filtrar");
	}

}
