/*
 * Grid row wrapping one TipoImpresion, shown as a single "Nombre" column 250 wide and filled from
 * the entity's description.
 */
package com.brinovik.ftpos.commons.search.tipoimpresion;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.spool.TipoImpresion;

public class TipoImpresionSearchGridRow extends TipoBasicSearchGridRow<TipoImpresion>
{
	public TipoImpresionSearchGridRow(TipoImpresion tipoImpresion) {
		super(tipoImpresion);
	}

	/**
	 * Returns the wrapped entity through the base getTipo accessor.
	 */
	public TipoImpresion getTipoImpresion() {
		return getTipo();
	}

	@Override
	@GridColumn(label="Nombre", width=250)
	public String getDescripcion() {
		return getTipo().getDescripcion();
	}

}
