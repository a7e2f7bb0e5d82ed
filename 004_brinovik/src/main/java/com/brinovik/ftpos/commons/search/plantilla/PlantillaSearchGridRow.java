/*
 * Wraps a template as a search-grid row with two columns, short name first and then name, as the
 * column order annotation sets.
 */
package com.brinovik.ftpos.commons.search.plantilla;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.spool.Plantilla;

@GridColumnOrder(order={"nombreCorto", "nombre"})
public class PlantillaSearchGridRow extends BaseSearchGridRow<Plantilla> {

	public PlantillaSearchGridRow(Plantilla plantilla) {
		super(plantilla);
	}
	
	public Plantilla getPlantilla() {
		return getBaseEntity();
	}
	
	// The short-name column reads the template's nombre. The Nombre column reads its descripcion,
	// which is also the row's display text.
	@GridColumn(label="Nombre Corto", width=250)
	public String getNombreCorto() {
		return getPlantilla().getNombre();
	}

	@GridColumn(label="Nombre", width=250)
	public String getNombre() {
		return getPlantilla().getDescripcion();
	}
	
	@Override
	public String getDisplayText() {
		return getNombre();
	}
	
}
