/*
 * A grid row for the multiple-selection Nodo grid, with a leading "selected" column followed by
 * the Nodo fields. The constructor copies the hierarchical code, name, description and razón
 * social through the setters, but the annotated getters read the wrapped Nodo directly. As a
 * result, the grid shows the entity's current values.
 */
package com.brinovik.ftpos.commons.search.nodo.multiple;

import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

/**
 * "selected" comes first so the tick column leads the grid, and it is not declared in this class.
 */
@GridColumnOrder(order = { "selected", "codigoJerarquico", "nombre", "descripcion", "razonSocial" })
public class NodoMultipleSearchGridRow extends BaseMultiselectSearchGridRow<Nodo> {
	
	private String codigoJerarquico;
	private String nombre;
	private String descripcion;
	private String razonSocial;

	public NodoMultipleSearchGridRow(Nodo nodo) {
		super(nodo);
		
		// getNodo can be called here because super(nodo) has already stored the entity.
		setCodigoJerarquico(getNodo().getCodigoJerarquico());
		setNombre(getNodo().getNombre());
		setDescripcion(getNodo().getDescripcion());
		setRazonSocial(getNodo().getRazonSocial());

	}

	
	public Nodo getNodo(){
		return getBaseEntity();
	}

	// Sortable, like the name column, while description and razón social are not.
	@GridColumn(label = "Código jerárquico", width = 200, wrapText = false, sortable = true)
	public String getCodigoJerarquico() {
		return getNodo().getCodigoJerarquico();
	}
	
	public void setCodigoJerarquico(String codigoJerarquico) {
		this.codigoJerarquico = codigoJerarquico;
	}

	@GridColumn(label = "Nombre", width = 300, wrapText = false, sortable = true)
	public String getNombre() {
		return getNodo().getNombre();
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	
	
	@GridColumn(label = "Descripción", width = 500, wrapText = false, sortable = false)
	public String getDescripcion() {
		return getNodo().getDescripcion();
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	
	@GridColumn(label = "Razón Social", width= 500, wrapText = false, sortable = false)
	public String getRazonSocial() { 
		return getNodo().getRazonSocial();
	}
	
	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}
	
	// The box shows each chosen row by its Nodo's name, so a Nodo named "Sucursal" appears as
	// "Sucursal".
	@Override
	public String getDisplayText() {
		return getNombre();
	}


	
	
}
