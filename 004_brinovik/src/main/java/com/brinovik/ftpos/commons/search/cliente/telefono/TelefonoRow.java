/*
 * Adapts a phone to a grid row with description and number columns, ordered by @GridColumnOrder
 * and both read straight from the wrapped Telefono.
 */
package com.brinovik.ftpos.commons.search.cliente.telefono;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.modelo.Telefono;

@GridColumnOrder(order = {"descripcion","numero"})
public class TelefonoRow extends BaseSearchGridRow<Telefono>{

	public TelefonoRow(Telefono telefono) {
		super(telefono);
	}
	public Telefono getTelefono(){
		return getBaseEntity();
	}
	
    @GridColumn(label = "Descripcion", width = 100, sortable = true)
    public String getDescripcion() {
        return getTelefono().getDescripcion();
    }

    @GridColumn(label = "Numero", width = 150, wrapText = false, sortable = true)
    public String getNumero() {
        return getTelefono().getNumero();
    }
    // The display text is just the number, so two phones with the same number but different
    // descriptions read the same.
    @Override
	public String getDisplayText() {
		return getNumero();
	}
}
