/*
 * Grid row for list values, exposing two sortable columns, code and description, built from the
 * wrapped entity.
 */
package com.brinovik.ftpos.commons.search.tipo.listavalores;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValoresDetalle;

public class ProtListaValoresSearchGridRow extends TipoBasicSearchGridRow<PrototipoListaValoresDetalle> {
	public ProtListaValoresSearchGridRow(PrototipoListaValoresDetalle tipoDispositivo) {
		super(tipoDispositivo);
	}

	/**
	 * The Código column shows the entity's nombre, not a separate code field.
	 */
	@GridColumn(label = "Código", width = 100, sortable = true)
	public String getCodigo() {
		return getBaseEntity().getNombre();
	}

	@Override
	@GridColumn(label = "Descripción", width = 400, sortable = true)
	public String getDescripcion() {
		return getBaseEntity().getDescripcion();
	}

	/**
	 * The text shown for a chosen row is its description, so the box displays descripcion rather
	 * than nombre.
	 */
	@Override
	public String getDisplayText() {
		return getDescripcion();
	}
}
