/*
 * Grid row wrapping one TipoTratamiento, shown as a single "Nombre" column 250 wide.
 */
package com.brinovik.ftpos.commons.search.tipotratamiento;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

public class TipoTratamientoSearchGridRow extends TipoBasicSearchGridRow<TipoTratamiento>
{
	public TipoTratamientoSearchGridRow(TipoTratamiento tipoTratamiento) {
		super(tipoTratamiento);
	}

	public TipoTratamiento getTipoTratamiento() {
		return getBaseEntity();
	}

	/**
	 * Overrides only to attach the column annotation; the value still comes from the base
	 * getDescripcion.
	 */
	@Override
	@GridColumn(label="Nombre", width=250)
	public String getDescripcion() {
		return super.getDescripcion();
	}

}
