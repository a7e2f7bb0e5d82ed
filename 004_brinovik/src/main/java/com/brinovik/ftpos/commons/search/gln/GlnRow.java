/*
 * Wraps one address as a search-grid row. Each annotated getter supplies one column (GLN, street,
 * number, description) and reads the wrapped address on every call instead of caching a field.
 */
package com.brinovik.ftpos.commons.search.gln;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.modelo.Direccion;

/**
 * Names here match the getter property names; street is listed before number, although the getters
 * declare number first.
 */
@GridColumnOrder(order = { "gln", "calle", "numero", "descripcion" })
public class GlnRow extends BaseSearchGridRow<Direccion> {

	public GlnRow(Direccion direccion) {
		super(direccion);
	}

	public Direccion getDireccion() {
		return getBaseEntity();
	}

	@GridColumn(label = "GLN", width = 150, wrapText = false, sortable = true)
	public String getGln() {
		return getDireccion().getGln();
	}

	@GridColumn(label = "Numero", width = 150, wrapText = false, sortable = true)
	public String getNumero() {
		return getDireccion().getNumero();
	}

	@GridColumn(label = "Calle", width = 150, wrapText = false, sortable = true)
	public String getCalle() {
		return getDireccion().getCalle();
	}
	
	@GridColumn(label = "Descripción", width = 100, sortable = true)
	public String getDescripcion() {
		return getDireccion().getDescription();
	}

	@Override
	public String getDisplayText() {
		return getDireccion().toString();
	}
}
