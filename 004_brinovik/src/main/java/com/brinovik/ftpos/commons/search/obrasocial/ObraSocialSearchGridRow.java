/*
 * Presents one ObraSocial as a row of the search grid. Each annotated getter supplies one column's
 * value, label, width and sort setting, and GridColumnOrder fixes the column sequence. Values are
 * read from the entity each time a getter is called. The quick-code and mandataria columns depend
 * on per-node data, so they show only what the provider filled in before building the row.
 */
package com.brinovik.ftpos.commons.search.obrasocial;

import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.NodoPorObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;

/**
 * The entries match the getter names without the "get" prefix, so renaming a getter means updating
 * this list too.
 */
@GridColumnOrder(order = { "codigoRapido", "nombre", "codigoInterno", "codigoExterno", "estado", "mandataria", "prioridad", "nodo" })
public class ObraSocialSearchGridRow extends EntidadBaseSearchGridRow<ObraSocial> {

	public ObraSocialSearchGridRow(ObraSocial obraSocial) {
		super(obraSocial);
	}

	public ObraSocial getObraSocial() {
		return getBaseEntity();
	}

	@GridColumn(label = "Código rápido", width = 100, wrapText = false, sortable = true)
	public String getCodigoRapido() {
		// A missing node entry gives an empty string, while an entry that exists returns its code
		// unchanged, which may be null.
		NodoPorEntidad nxos = getObraSocial().getNodoPorEntidadCodigoRapido();
		if(nxos == null)
			return "";
		return nxos.getCodigoRapido();
	}

	@GridColumn(label = "Nombre", width = 200, wrapText = false, sortable = true)
	public String getNombre() {
		return getObraSocial().getNombre();
	}

	@GridColumn(label = "Código interno", width = 100, wrapText = false, sortable = true)
	public String getCodigoInterno() {
		// The internal-code column comes from the entity's getCodigo.
		return getObraSocial().getCodigo();
	}

	@GridColumn(label = "Código externo", width = 100, wrapText = false, sortable = true)
	public String getCodigoExterno() {
		return getObraSocial().getCodigoExterno();
	}

	@GridColumn(label = "Estado", width = 100, wrapText = false, sortable = true)
	public String getEstado() {
		return getObraSocial().getEstado().getDescripcion();
	}

	@GridColumn(label = "Mandataria", width = 150, wrapText = false, sortable = true)
	public String getMandataria() {
		// Returns an empty string when either the node relation or its mandataria is absent.
		NodoPorObraSocial nxos = getObraSocial().getNodoPorObraSocial();
		if (nxos != null && nxos.getMandataria() != null)
			return nxos.getMandataria().getNombre();
		return "";
	}

	// The "###0" pattern shows the value as a whole number with no grouping separators, aligned
	// right.
	@GridColumn(label = "Prioridad", hAlign = GridColumn.HorizontalAlignment.RIGHT, width = 50, wrapText = false, sortable = true, numberFormatPattern = "###0")
	public Integer getPrioridad() {
		return 1;
	}

	@GridColumn(label = "Nodo creación", width = 100, wrapText = false, sortable = true)
	public String getNodo() {
		return getObraSocial().getNodoCreacion().getNombre();
	}
}
