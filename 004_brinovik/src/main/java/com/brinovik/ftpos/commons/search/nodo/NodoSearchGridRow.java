/*
 * A grid row that wraps one Nodo for the single-selection search grid. Its annotated getters
 * supply the columns in the order that GridColumnOrder lists them, and each getter reads the
 * wrapped entity on every call, so a row shows the Nodo's current values.
 */
package com.brinovik.ftpos.commons.search.nodo;

import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

@GridColumnOrder(order = { "codigoJerarquico", "nombre", "descripcion", "razonSocial" })
public class NodoSearchGridRow extends EntidadBaseSearchGridRow<Nodo> {

	public NodoSearchGridRow(Nodo nodo) {
		super(nodo);
	}

	
	public Nodo getNodo(){
		return getBaseEntity();
	}

	// The hierarchical code and the name are the only sortable columns here, and description and
	// razón social are not.
	@GridColumn(label = "Código jerárquico", width = 200, wrapText = false, sortable = true)
	// TODO falta metodo setCodigoJerarquico() para poder modificiar
	public String getCodigoJerarquico() {
		return getNodo().getCodigoJerarquico();
	}
	
	@GridColumn(label = "Nombre", width = 300, wrapText = false, sortable = true)
	public String getNombre() {
		// The name column takes its value from the inherited getDisplayText instead of reading
		// nombre from the Nodo directly.
		return getDisplayText();
	}
	
	@GridColumn(label = "Descripción", width = 500, wrapText = false, sortable = false)
	// TODO falta metodo setDescripcion() para poder modificiar
	public String getDescripcion() {
		return getNodo().getDescripcion();
	}
	
	@GridColumn(label = "Razón Social", width= 500, wrapText = false, sortable = false)
	public String getRazonSocial() {
		return getNodo().getRazonSocial();
	}
	
	
}
