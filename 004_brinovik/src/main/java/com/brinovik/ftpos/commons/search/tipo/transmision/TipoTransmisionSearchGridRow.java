/*
 * Grid row for a transmission type that shows only the inherited description, in a single column
 * labelled "Modo" and 400 wide.
 */
package com.brinovik.ftpos.commons.search.tipo.transmision;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

public class TipoTransmisionSearchGridRow extends TipoBasicSearchGridRow<TipoTransmision> {

	public TipoTransmisionSearchGridRow(TipoTransmision tipo) {
		super(tipo);
	}

	/**
	 * Overridden only to attach the column annotation; the value comes unchanged from the base
	 * row.
	 */
	@Override
	@GridColumn(label="Modo", width=400)
	public String getDescripcion() {
		return super.getDescripcion();
	}
}
