/*
 * Checkbox grid row wrapping a TipoBasic element, with the selection column first and a Tipo
 * column showing its description.
 */
package com.brinovik.ftpos.commons.search.tipo.multiple;

import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.app.manager.TipoBasic;

/**
 * The order names refer to the selected property from the base row and to getDescripcion here.
 */
@GridColumnOrder(order = { "selected", "descripcion" })
public class TipoBasicMultipleSearchGridRow<TIPO extends TipoBasic> extends BaseMultiselectSearchGridRow<TIPO> {
	public TipoBasicMultipleSearchGridRow(TIPO tipo) {
		super(tipo);
	}

	@GridColumn(label = "Tipo", width = 400)
	public String getDescripcion() {
		return getTipo().getDescripcion();
	}

	// Casts the base entity back to the type parameter. The cast is unchecked.
	@SuppressWarnings("unchecked")
	public TIPO getTipo() {
		return getBaseEntity();
	}

	@Override
	public String getDisplayText() {
		return getTipo().getDescripcion();
	}
}
