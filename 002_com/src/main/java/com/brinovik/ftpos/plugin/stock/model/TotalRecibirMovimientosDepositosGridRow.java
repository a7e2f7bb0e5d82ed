/*
 * Wraps one TotalesRecibirMovimientosDepositos totals record as a grid row with five columns:
 * subtipo, item count, positives, negatives and current stock. Each annotated getter delegates to
 * the wrapped record on every call, and GridColumnOrder fixes the display order through COL_
 * constants that must equal the getter property names. The record has to be set by the constructor
 * or setTotalesRecibirMovimientosDepositos before any column is read.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.stock.TotalesRecibirMovimientosDepositos;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@GridColumnOrder(order = {TotalRecibirMovimientosDepositosGridRow.COL_SUBTIPO,
		TotalRecibirMovimientosDepositosGridRow.COL_CANT_ITEMS,
		TotalRecibirMovimientosDepositosGridRow.COL_POSITIVOS,
		TotalRecibirMovimientosDepositosGridRow.COL_NEGATIVOS,
		TotalRecibirMovimientosDepositosGridRow.COL_STOCK }) 
public class TotalRecibirMovimientosDepositosGridRow extends AbstractGridRow {
	public static final String COL_SUBTIPO = "subtipo";
	public static final String COL_CANT_ITEMS = "cantidadItems";
	public static final String COL_POSITIVOS = "positivos";
	public static final String COL_NEGATIVOS = "negativos";
	// Must stay equal to the property name of getStockActual.
	public static final String COL_STOCK = "stockActual";
	
	// Null after the no-argument constructor; column getters then throw NullPointerException.
	private TotalesRecibirMovimientosDepositos totalesRecibirMovimientosDepositos;

	@GridColumn(label = "Subtipo", width = 250)
	public String getSubtipo() {
		return totalesRecibirMovimientosDepositos.getSubtipo();
	}
	
	@GridColumn(label = "Cant. de Ítems", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getCantidadItems() {
		return totalesRecibirMovimientosDepositos.getCantidadItems();
	}

	@GridColumn(label = "Positivos", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getPositivos() {
		return totalesRecibirMovimientosDepositos.getPositivos();
	}
	
	@GridColumn(label = "Negativos", width = 80,
		numberFormatPattern="#,##0")
	public Integer getNegativos() {
		return totalesRecibirMovimientosDepositos.getNegativos();
	}

	// Grouped with no decimals, so 1500 is shown as 1,500.
	@GridColumn(label = "Stock Actual", width = 80,
		numberFormatPattern="#,##0")
	public Integer getStockActual() {
		return totalesRecibirMovimientosDepositos.getStockActual();
	}

	// Always null; the row carries no identifier.
	public Long getId() {
		return null;
	}

	public String getDisplayText() {
		return toString();
	}
	
	// SIMPLE_STYLE prints only field values, so this returns the wrapped record's toString, which
	// getDisplayText reuses.
	@Override
	public String toString()  {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}
	
	// Replaces the wrapped record; getters read it on each call, so the grid shows the new values
	// on its next read.
	public void setTotalesRecibirMovimientosDepositos(TotalesRecibirMovimientosDepositos totales) {
		this.totalesRecibirMovimientosDepositos = totales;
	}

	public TotalesRecibirMovimientosDepositos getTotalesRecibirMovimientosDepositos() {
		return totalesRecibirMovimientosDepositos;
	}

	public TotalRecibirMovimientosDepositosGridRow(TotalesRecibirMovimientosDepositos totales) {
		super();
		this.totalesRecibirMovimientosDepositos = totales;
	}

	public TotalRecibirMovimientosDepositosGridRow() {
		super();
	}
	
	

}
