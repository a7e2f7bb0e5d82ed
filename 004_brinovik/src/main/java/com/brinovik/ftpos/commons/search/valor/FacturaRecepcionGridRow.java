/*
 * Grid row for invoice receptions that adds nothing to ComprobanteSearchGridRow except its grid
 * annotations. The column order lists the properties to show from left to right, and multiselect
 * is turned off for the grid.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

@GridColumnOrder(order = {
	"fecha", "numero", "tipo",  "estado", "anulacion", "letra", "monto",
	"tipoEnvio",  "numeroRendicion", "centroEmision", "puesto", "caja", "vendedor",
	"entidad", "convenio", "nodo", "observaciones", "fechaVencimiento", "comprobanteOrigen",
	"prototipo", "versionTS"
})
@Grid(multiselect=false)
public class FacturaRecepcionGridRow extends ComprobanteSearchGridRow {
	
	public FacturaRecepcionGridRow(OperacionValor operacionValor) {
		super(operacionValor);
	}

}
