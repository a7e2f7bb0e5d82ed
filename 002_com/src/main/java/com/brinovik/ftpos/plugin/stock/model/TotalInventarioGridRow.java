/*
 * Wraps one TotalesInventario totals record as a two-column grid row, manufacturer and item count.
 * Both getters delegate to the wrapped record, so it must be given through the constructor or
 * setTotalesInventario before the grid reads them.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.stock.TotalesInventario;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@GridColumnOrder(order = {TotalInventarioGridRow.COL_FABRICANTE,
		TotalInventarioGridRow.COL_CANT_ITEMS}) 
public class TotalInventarioGridRow extends AbstractGridRow {
	public static final String COL_FABRICANTE = "fabricante";
	public static final String COL_CANT_ITEMS = "cantidadItems";
	
	// Null after the no-argument constructor, and both column getters then throw
	// NullPointerException.
	private TotalesInventario totalesInventario;

	@GridColumn(label = "Fabricante", width = 250)
	public String getFabricante() {
		return totalesInventario.getFabricante();
	}
	
	// "#,##0" shows 2500 as 2,500.
	@GridColumn(label = "Cant. de Ítems", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getCantidadItems() {
		return totalesInventario.getCantidadItems();
	}

	public Long getId() {
		return null;
	}

	// Gives the reflective toString, which in SIMPLE_STYLE holds only the wrapped record's text.
	public String getDisplayText() {
		return toString();
	}
	
	@Override
	public String toString()  {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}
	
	public void setTotalesInventario(TotalesInventario totales) {
		this.totalesInventario = totales;
	}

	// Under bean naming this getter exposes the property "totalesInventarion", not
	// "totalesInventario".
	public TotalesInventario getTotalesInventarion() {
		return totalesInventario;
	}

	public TotalInventarioGridRow(TotalesInventario totales) {
		super();
		this.totalesInventario = totales;
	}

	public TotalInventarioGridRow() {
		super();
	}

}
