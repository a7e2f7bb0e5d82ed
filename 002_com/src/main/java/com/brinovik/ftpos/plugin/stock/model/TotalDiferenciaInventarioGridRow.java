/*
 * Wraps one TotalesDiferenciaInventario totals record as a grid row with five columns: subtipo,
 * item count, positives, negatives and current stock. Each annotated getter delegates to the
 * wrapped record on every call, and the COL_ constants in GridColumnOrder name those getters'
 * properties in display order. The record must be set through the constructor or
 * setTotalesDiferenciaInventario before the grid reads any column.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.stock.TotalesDiferenciaInventario;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@GridColumnOrder(order = {TotalDiferenciaInventarioGridRow.COL_SUBTIPO,
		TotalDiferenciaInventarioGridRow.COL_CANT_ITEMS,
		TotalDiferenciaInventarioGridRow.COL_POSITIVOS,
		TotalDiferenciaInventarioGridRow.COL_NEGATIVOS,
		TotalDiferenciaInventarioGridRow.COL_STOCK }) 
public class TotalDiferenciaInventarioGridRow extends AbstractGridRow {
	public static final String COL_SUBTIPO = "subtipo";
	public static final String COL_CANT_ITEMS = "cantidadItems";
	public static final String COL_POSITIVOS = "positivos";
	public static final String COL_NEGATIVOS = "negativos";
	// "stockActual" matches the getStockActual property; the constant must change if the getter is
	// renamed.
	public static final String COL_STOCK = "stockActual";
	
	// Null after the no-argument constructor; any column getter called in that state throws
	// NullPointerException.
	private TotalesDiferenciaInventario totalesDiferenciaInventario;

	@GridColumn(label = "Subtipo", width = 250)
	public String getSubtipo() {
		return totalesDiferenciaInventario.getSubtipo();
	}
	
	@GridColumn(label = "Cant. de Ítems", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getCantidadItems() {
		return totalesDiferenciaInventario.getCantidadItems();
	}

	@GridColumn(label = "Positivos", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getPositivos() {
		return totalesDiferenciaInventario.getPositivos();
	}
	
	@GridColumn(label = "Negativos", width = 80,
		numberFormatPattern="#,##0")
	public Integer getNegativos() {
		return totalesDiferenciaInventario.getNegativos();
	}

	// Shown with thousands grouping and no decimals, so 45000 is shown as 45,000.
	@GridColumn(label = "Stock Actual", width = 80,
		numberFormatPattern="#,##0")
	public Integer getStockActual() {
		return totalesDiferenciaInventario.getStockActual();
	}

	// Always null; these rows have no identifier.
	public Long getId() {
		return null;
	}

	public String getDisplayText() {
		return toString();
	}
	
	// SIMPLE_STYLE prints field values only, so the display text is the wrapped record's toString.
	@Override
	public String toString()  {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}
	
	// Replaces the wrapped record; getters read it afresh on each call.
	public void setTotalesDiferenciaInventario(TotalesDiferenciaInventario totales) {
		this.totalesDiferenciaInventario = totales;
	}

	public TotalesDiferenciaInventario getTotalesDiferenciaInventario() {
		return totalesDiferenciaInventario;
	}

	public TotalDiferenciaInventarioGridRow(TotalesDiferenciaInventario totales) {
		super();
		this.totalesDiferenciaInventario = totales;
	}

	public TotalDiferenciaInventarioGridRow() {
		super();
	}
	
	

}
