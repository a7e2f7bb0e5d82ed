/*
 * Holds the four text cells of one additional-data row, and each getter's annotation gives that
 * column's label, width and sortability.
 */
package com.brinovik.ftpos.commons.datosAdicionales;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

/**
 * The entries name the bean properties by their getter names, so renaming a getter means updating
 * this order too.
 */
@GridColumnOrder (
		order = {"padre", "nombrePrototipo", "nombre", "valor"}
		)
public class DatosAdicionalesGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {

	// Any cell may be null; the dialog substitutes empty text only for a missing product name or
	// codification.
	private String padre;
	private String nombrePrototipo;
	private String nombre;
	private String valor;

	public DatosAdicionalesGridRow() {
		super();
	}

	@GridColumn (label = "Padre", width = 320, sortable = true)
	public String getPadre() {
		return this.padre;
	}

	public void setPadre(String padre) {
		this.padre = padre;
	}

	@GridColumn (label = "Nombre Prototipo", width = 300, sortable = true)
	public String getNombrePrototipo() {
		return this.nombrePrototipo;
	}

	public void setNombrePrototipo(String nombrePrototipo) {
		this.nombrePrototipo = nombrePrototipo;
	}

	@GridColumn (label = "Nombre", width = 300, sortable = true)
	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	@GridColumn (label = "Valor", width = 300, sortable = true)
	public String getValor() {
		return this.valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

}
