/*
 * Adapts one Prototipo to a grid row. Each annotated getter reads a field of the wrapped prototype
 * and becomes a sortable column with the label and width given. The columns are placed by the
 * order listed on the class.
 */
package com.brinovik.ftpos.commons.search.prototipo;

import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;

import java.util.Calendar;

/**
 * Columns are named by property; selected is not declared in this class and comes first, ahead of
 * the getters below.
 */
@GridColumnOrder(order={"selected","nombre","estado","nodoCreacion","fechaCreacion","multiple","item","cantidadEstricta"})
public class PrototipoSearchGridRow extends BaseMultiselectSearchGridRow<Prototipo> {

	public PrototipoSearchGridRow(Prototipo prototipo) {
		super(prototipo);
	}
	
	public Prototipo getPrototipo(){
		return getBaseEntity();
	}

	@GridColumn(label="Nombre",width=200,wrapText=false,sortable=true)
	public String getNombre() {
		return getPrototipo().getNombre();
	}
	
	@GridColumn(label="Estado",width=100,wrapText=false,sortable=true)
	public String getEstado() {
		// Needs a non-null estado; a prototype without one throws NullPointerException when this
		// column is read.
		return getPrototipo().getEstado().getDescripcion();
	}
	
	@GridColumn(label="Nodo Creación",width=300,wrapText=false,sortable=true)
	public String getNodoCreacion(){
		// Same rule for the creation node: it must be non-null for the row to render this column.
		return getPrototipo().getNodoCreacion().getDescripcion();
	}
	
	@GridColumn(label="Fecha creación",width=110,wrapText=false,sortable=true)
	public Calendar getFechaCreacion() {
		return getPrototipo().getFechaCreacion();
	}
	
	@GridColumn(label="Múltiple",width=70,wrapText=false,sortable=true)
	public Boolean getMultiple() {
		return getPrototipo().isMultiple();
	}
	@GridColumn(label="De ítem",width=70,wrapText=false,sortable=true)
	public Boolean getItem() {
		return getPrototipo().isItem();
	}
	@GridColumn(label="Cant.Estricta",width=100,wrapText=false,sortable=true)
	public Boolean getCantidadEstricta() {
		return getPrototipo().isCantidadEstricta();
	}
	
	@Override
	public String getDisplayText() {
		// The display text is the name, the same value as the Nombre column.
		return getNombre();
	}

}
