/*
 * A grid row for one supplier in the multi-select search. The constructor copies the code, short
 * name and name from the entity into fields. The annotated getters show them as sortable columns,
 * after the selection column, in the order set by GridColumnOrder. The display text is the full
 * name.
 */
package com.brinovik.ftpos.commons.search.proveedor.multiple;

import com.brinovik.ftpos.commons.search.EntidadBaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

@GridColumnOrder(order={"selected","codigo", "nombreCorto","nombre"})
public class ProveedorMultipleSearchGridRow extends  EntidadBaseMultiselectSearchGridRow<EntidadThin>{

	private String codigo;
	private String nombreCorto;
	private String nombre;
	
	public ProveedorMultipleSearchGridRow(EntidadThin proveedor) {
		super(proveedor);
		// The values are copied once here, so the row does not follow later changes to the entity.
		this.setCodigo(proveedor.getCodigo());
		this.setNombreCorto(proveedor.getNombreCorto());
		this.setNombre(proveedor.getNombre());
	}

	@GridColumn(label = "Código", width = 200, wrapText = false, sortable = true)
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@GridColumn(label = "Nombre Corto", width = 200, wrapText = false, sortable = true)
	public String getNombreCorto() {
		return nombreCorto;
	}

	public void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}

	@GridColumn(label = "Nombre", width = 200, wrapText = false,sortable=true)
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getDisplayText() {
		return this.getNombre();
	}

}
