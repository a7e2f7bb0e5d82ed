package com.brinovik.ftpos.plugin.productos.search;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.commons.search.GridFocusListener;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;

/**
 * Basado en {@link GridFocusListener}, pero cambia el texto del boton de confirmacion para agregar a la lista.
 */
public class ConsultaMultipleProductosGridFocusListener<ROW extends BaseSearchGridRow<?>> extends
		GridFocusListener<ROW> {

	/**
	 * Package-private: only classes in this package create it.
	 */
	ConsultaMultipleProductosGridFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super(searchDialog);
	}

	@Override
	protected void doExtraChanges() {
		// Focus on the grid turns the confirm button into "add to list".
		super.doExtraChanges();

		((ConsultaMultipleProductosDialog)searchDialog).confirmButton.changeText("@@AddtoList");
	}
}
