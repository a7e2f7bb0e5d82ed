/*
 * Wraps one TotalesPresupuestoInterno totals record as a grid row with the same nine columns,
 * labels and widths as the movements query totals row. Each annotated getter reads one value from
 * the wrapped record on every call. The COL_ constants in GridColumnOrder must keep matching the
 * getter property names and set the display order. The record is supplied by the constructor or
 * setTotalesStock, and it must be present before any column is read.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.stock.TotalesPresupuestoInterno;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@GridColumnOrder(order = {TotalPresupuestoInternoGridRow.COL_SUBTIPO,
		TotalPresupuestoInternoGridRow.COL_CANT_ITEMS,
		TotalPresupuestoInternoGridRow.COL_POSITIVOS,
		TotalPresupuestoInternoGridRow.COL_NEGATIVOS,
		TotalPresupuestoInternoGridRow.COL_SIN_MOV,
		TotalPresupuestoInternoGridRow.COL_UN_CON_REP,
		TotalPresupuestoInternoGridRow.COL_SUMA_POSITIVOS,
		TotalPresupuestoInternoGridRow.COL_SUMA_NEGATIVOS,
		TotalPresupuestoInternoGridRow.COL_SUMA_SIN_MOV }) 
public class TotalPresupuestoInternoGridRow extends AbstractGridRow {
	// Values are bean property names; COL_SIN_MOV maps to getSinMovimiento and COL_SUMA_SIN_MOV to
	// getSumaSinCambios.
	public static final String COL_SUBTIPO = "subtipo";
	public static final String COL_CANT_ITEMS = "cantidadItems";
	public static final String COL_POSITIVOS = "positivos";
	public static final String COL_NEGATIVOS = "negativos";
	public static final String COL_SIN_MOV = "sinMovimiento";
	public static final String COL_UN_CON_REP = "unidadesConRep";
	public static final String COL_SUMA_POSITIVOS = "sumaPositivos";
	public static final String COL_SUMA_NEGATIVOS = "sumaNegativos";
	public static final String COL_SUMA_SIN_MOV = "sumaSinCambios";
	
	// The only instance field; it stays null after the no-argument constructor, and every column
	// getter then throws NullPointerException.
	private TotalesPresupuestoInterno totalesPresupuestoInterno;

	@GridColumn(label = "Subtipo", width = 250)
	public String getSubtipo() {
		return totalesPresupuestoInterno.getSubtipo();
	}
	
	@GridColumn(label = "Cant. de Ítems", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getCantidadItems() {
		return totalesPresupuestoInterno.getCantidadItems();
	}

	@GridColumn(label = "Positivos", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getPositivos() {
		return totalesPresupuestoInterno.getPositivos();
	}
	
	@GridColumn(label = "Negativos", width = 80,
		numberFormatPattern="#,##0")
	public Integer getNegativos() {
		return totalesPresupuestoInterno.getNegativos();
	}

	@GridColumn(label = "Sin Mov.", width = 80,
		numberFormatPattern="#,##0")
	public Integer getSinMovimiento() {
		return totalesPresupuestoInterno.getSinMovimiento();
	}

	// Wider than the other count columns, at 120, for its longer label; counts are grouped, so
	// 10000 is shown as 10,000.
	@GridColumn(label = "Unidades c/reposición", width = 120,
			numberFormatPattern="#,##0")
	public Integer getUnidadesConRep() {
		return totalesPresupuestoInterno.getUnidadesConRep();
	}

	// The sum columns return Double and, unlike the counts, set no numberFormatPattern.
	@GridColumn(label = "Suma Pos.", width = 80)
	public Double getSumaPositivos() {
		return totalesPresupuestoInterno.getSumaPositivos();
	}
	@GridColumn(label = "Suma Neg.", width = 80)
	public Double getSumaNegativos() {
		return totalesPresupuestoInterno.getSumaNegativos();
	}

	@GridColumn(label = "Suma Sin Mov.", width = 80)
	public Double getSumaSinCambios() {
		return totalesPresupuestoInterno.getSumaSinCambios();
	}

	// Always null, because a totals row has no identifier.
	public Long getId() {
		return null;
	}

	public String getDisplayText() {
		return toString();
	}
	
	// Reflection in SIMPLE_STYLE prints field values without names, so the result is the wrapped
	// record's toString.
	@Override
	public String toString()  {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}
	
	// Despite the name, it takes a TotalesPresupuestoInterno and replaces the wrapped record read
	// by every getter.
	public void setTotalesStock(TotalesPresupuestoInterno totalesStock) {
		this.totalesPresupuestoInterno = totalesStock;
	}

	public TotalesPresupuestoInterno getTotalesStock() {
		return totalesPresupuestoInterno;
	}

	public TotalPresupuestoInternoGridRow(TotalesPresupuestoInterno totalesStock) {
		super();
		this.totalesPresupuestoInterno = totalesStock;
	}

	public TotalPresupuestoInternoGridRow() {
		super();
	}
	
	

}
