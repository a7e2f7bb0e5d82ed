/*
 * Wraps an Operacion together with an Entidad as one row of a search grid, showing the entity's
 * name and its creation node as annotated columns. The Operacion is kept by the base row and read
 * back through getOperacion.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

/**
 * The order lists property names, "descripcion" and "nombreEntidad", which pair with getters such
 * as getNombreEntidad; the "Nodo creación" column is not in this list.
 */
@GridColumnOrder(order={FormaDePagamentoGridRow.COL_SUB_TIPO_VALOR,
		FormaDePagamentoGridRow.COL_ENTIDAD})
public class FormaDePagamentoGridRow extends BaseSearchGridRow<Operacion>{

	public static final String COL_SUB_TIPO_VALOR="descripcion";
	public static final String COL_ENTIDAD="nombreEntidad";

	// The constructor does not check for null, so every column getter below needs a non-null
	// entidad.
	private final Entidad entidad;

	public FormaDePagamentoGridRow(final Operacion operacion, final Entidad entidad) {
		super(operacion);
		this.entidad = entidad;
	}

	public Entidad getEntidad(){
		return entidad;
	}

	public Operacion getOperacion() {
		return super.getBaseEntity();
	}
	
	@GridColumn(label="Entidad", width=300)
	public String getNombreEntidad(){
		return entidad.getNombre();
	}
	
	@GridColumn(label="Nodo creación", width=100, wrapText=false, sortable=true)
	public String getNodo(){
		// Chains through the creation node, so a row whose entity has no creation node cannot be
		// rendered in this column.
		return entidad.getNodoCreacion().getNombre();
	}	

	
}
