/*
 * Holds one totals line for a returns screen: a description, a unit count and an amount. Every
 * column is non-sortable, and GridColumnOrder fixes the display order as description, units,
 * amount, whatever order the getters appear in. Values are passed to the constructor and can be
 * replaced through the setters.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

@GridColumnOrder(order = {
		"descripcion",
		"unidades",
		"importe"
})
public class TotalesDevolucionesGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {

	private String 		descripcion;
	private BigDecimal 	unidades;
	private BigDecimal 	importe;
	
	public TotalesDevolucionesGridRow(String descripcion, BigDecimal unidades, BigDecimal importe) {
		this.descripcion = descripcion;
		this.unidades = unidades;
		this.importe = importe;
	}

	@GridColumn(label="Descripción", width=100, wrapText =false, sortable=false)
	public String getDescripcion() {
		return descripcion;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	// The amount has no number pattern, so the grid's default formatting applies to it.
	@GridColumn(label="Importe", toolTipText = "Importe", width=100, wrapText =false, sortable=false)
	public BigDecimal getImporte() {
		return importe;
	}
	
	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}
	
	// The #,##0 pattern shows units with thousands grouping and no decimal places.
	@GridColumn(label="Unidades", width=60, wrapText =false, sortable=false, numberFormatPattern="#,##0")
	public BigDecimal getUnidades() {
		return unidades;
	}
	
	public void setUnidades(BigDecimal unidades) {
		this.unidades = unidades;
	}
}
