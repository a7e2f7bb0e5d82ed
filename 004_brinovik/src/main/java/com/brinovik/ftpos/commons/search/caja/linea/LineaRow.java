/*
 * Multiselect grid row over one Entidad, showing its code, name, description, short name and
 * observation after the selected column.
 */
package com.brinovik.ftpos.commons.search.caja.linea;

import com.brinovik.ftpos.commons.search.EntidadBaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

/**
 * The selected column has no getter here, so it comes from the multiselect base row, while the
 * other five names match the getters below.
 */
@GridColumnOrder(order={"selected", "codigo", "nombre", "descripcion", "nombreCorto", "observacion"})
public class LineaRow extends EntidadBaseMultiselectSearchGridRow<Entidad> {

	public LineaRow(Entidad baseEntity) {
		super(baseEntity);
	}
	
	// Returns the wrapped Entidad, which LineaSearchBox.getCajas reads to turn rows back into
	// entities.
	public Entidad getCaja() {
		return this.getBaseEntity();
	}

	@GridColumn(label = "@@Codigo", width=100, sortable=true)
	public String getCodigo() {
		return this.getCaja().getCodigo();
	}

	@GridColumn(label = "@@Nombre", width=250, sortable=true)
	public String getNombre() {
		return this.getCaja().getNombre();
	}
	
	@GridColumn(label = "@@Descripcion", width=200, sortable=true)
	public String getDescripcion() {
		return this.getCaja().getDescription();
	}
	
	@GridColumn(label = "Nombre Corto", width=200, sortable=true)
	public String getNombreCorto() {
		return this.getCaja().getNombreCorto();
	}
	
	@GridColumn(label = "@@com.brinovik.bonos.model.constant.Commons.observacion", width=200, sortable=true)
	public String getObservacion() {
		return this.getCaja().getObservacion();
	}
	
}
