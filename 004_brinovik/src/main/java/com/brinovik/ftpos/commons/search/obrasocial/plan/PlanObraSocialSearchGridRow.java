/*
 * Presents one PlanObraSocial as a row of the plan search grid. The annotated getters supply each
 * column's value and settings, and GridColumnOrder sets their sequence. The quick code comes from
 * the per-node data that the provider filled before building the row.
 */
package com.brinovik.ftpos.commons.search.obrasocial.plan;

import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

@GridColumnOrder(order = { "codigoRapido", "nombre", "obraSocial", "codigoInterno", "codigoExterno", "estado", "nodo" })
public class PlanObraSocialSearchGridRow extends EntidadBaseSearchGridRow<PlanObraSocial> {

	public PlanObraSocialSearchGridRow(PlanObraSocial obraSocial) {
		super(obraSocial);
	}

	public PlanObraSocial getPlanObraSocial() {
		return getBaseEntity();
	}

	@GridColumn(label = "Código rápido", width = 100, wrapText = false, sortable = true)
	public String getCodigoRapido() {
		// Reads getNodoPorEntidad rather than the quick-code entry that insurer rows use. A
		// missing entry gives an empty string.
		NodoPorEntidad nxos = getPlanObraSocial().getNodoPorEntidad();
		if(nxos != null)
			return nxos.getCodigoRapido();
		return "";
	}

	// This is the only column with no sortable setting, so the annotation's default applies to it.
	@GridColumn(label = "Obra Social", width = 130, wrapText = false)
	public String getObraSocial() {
		return getPlanObraSocial().getObraSocial().getNombre();
	}

	@GridColumn(label = "Plan", width = 250, wrapText = false, sortable = true)
	public String getNombre() {
		return getPlanObraSocial().getNombre();
	}

	@GridColumn(label = "Código interno", width = 130, wrapText = false, sortable = true)
	public String getCodigoInterno() {
		return getPlanObraSocial().getCodigo();
	}

	@GridColumn(label = "Código externo", width = 130, wrapText = false, sortable = true)
	public String getCodigoExterno() {
		return getPlanObraSocial().getCodigoExterno();
	}

	@GridColumn(label = "Estado", width = 100, wrapText = false, sortable = true)
	public String getEstado() {
		return getPlanObraSocial().getEstado().getDescripcion();
	}

	@GridColumn(label = "Nodo creación", width = 100, wrapText = false, sortable = true)
	public String getNodo() {
		return getPlanObraSocial().getNodoCreacion().getNombre();
	}
}
