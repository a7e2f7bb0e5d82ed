/*
 * Holds one read-only totals line for order reception: a description, a line count, units and an
 * amount. Every field is final and set once in the constructor, with no setters, so a changed
 * total needs a new row.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

@GridColumnOrder(order = { "descripcion", "lineas", "unidades", "importe" })
public class TotalesRecepcionPedidosGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {

	private final String descripcion;
	private final Integer lineas;
	private final BigDecimal unidades;
	private final BigDecimal importe;
	
	public TotalesRecepcionPedidosGridRow(String descripcion, Integer lineas, BigDecimal unidades, BigDecimal importe) {
		this.descripcion = descripcion;
		this.lineas = lineas;
		this.unidades = unidades;
		this.importe = importe;
	}
	
	// No sortable or wrapText values are given, so the annotation's defaults apply to every column
	// here.
	@GridColumn(label="Desc.", width = 150)
	public String getDescripcion() {
		return descripcion;
	}

	// The line count is an Integer while units are a BigDecimal, but both display through the same
	// #,##0 pattern.
	@GridColumn(label="Líneas", width = 50, numberFormatPattern="#,##0")
	public Integer getLineas() {
		return lineas;
	}

	@GridColumn(label="Unidades", width = 50, numberFormatPattern="#,##0")
	public BigDecimal getUnidades() {
		return unidades;
	}

	// Unlike the other columns, this header is a "@@"-prefixed key rather than literal text; the
	// tooltip notes that the amount includes IVA.
	@GridColumn(label="@@com.brinovik.ftpos.commons.gridrows.ImporteTotal", toolTipText="Importe Total(con iva)", width = 100)
	public BigDecimal getImporte() {
		return importe;
	}
}
