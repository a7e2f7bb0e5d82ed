/*
 * Adapts an address to a grid row. It has three sortable columns, which @GridColumnOrder orders as
 * number, street and description, each read straight from the wrapped Direccion, plus a display
 * text.
 */
package com.brinovik.ftpos.commons.search.cliente.direccion;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.modelo.Direccion;

/**
 * The entries correspond to the getNumero, getCalle and getDescripcion properties below.
 */
@GridColumnOrder(order = {"numero","calle", "descripcion"})
public class DireccionRow extends BaseSearchGridRow<Direccion>{

	public DireccionRow(Direccion direccion) {
		super(direccion);
	}
	public Direccion getDireccion(){
		return getBaseEntity();
	}
	
    @GridColumn(label = "Numero", width = 150, wrapText = false, sortable = true)
    public String getNumero() {
        return getDireccion().getNumero();
    }

    @GridColumn(label = "calle", width = 150, wrapText = false, sortable = true)
    public String getCalle() {
        return getDireccion().getCalle();
    }

    @GridColumn(label = "Descripcion", width = 100, sortable = true)
    public String getDescripcion() {
        return getDireccion().getDescription();
    }
    
    // Uses the address's own toString() rather than the column values.
    @Override
	public String getDisplayText() {
		return getDireccion().toString();
	}
}
