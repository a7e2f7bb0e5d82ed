/*
 * A grid row that wraps a PuestoVentaThin. It copies nothing; the single "Nombre" column reads the
 * name from the wrapped entity on every call.
 */
package com.brinovik.ftpos.commons.search.puestoventa;

import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.grid.annotation.GridColumn;

public class PuestoVentaSearchGridRow extends EntidadBaseSearchGridRow<PuestoVentaThin> {

	public PuestoVentaSearchGridRow(PuestoVentaThin puestoVenta) {
		super(puestoVenta);
	}

	public PuestoVentaThin getPuestoVenta() {
		return this.getBaseEntity();
	}

	@GridColumn(label = "Nombre", width = 250)
	public String getNombre() {
		return this.getPuestoVenta().getNombre();
	}

}
