/*
 * Wraps one TotalesConsultaMovimientos totals record as a grid row. Each annotated getter reads
 * one value from the wrapped record on every call and shows it as a column with a label, a width
 * and, for the Integer counts, a number pattern. GridColumnOrder lists the columns through the
 * COL_ constants, whose values match the getter property names ("cantidadItems" for
 * getCantidadItems), so renaming a getter means changing its constant too. The record must be
 * given through the constructor or setTotalesStock before any column getter runs.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.stock.TotalesConsultaMovimientos;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@GridColumnOrder(order = {TotalConsultaMovimientosGridRow.COL_SUBTIPO,
		TotalConsultaMovimientosGridRow.COL_CANT_ITEMS,
		TotalConsultaMovimientosGridRow.COL_POSITIVOS,
		TotalConsultaMovimientosGridRow.COL_NEGATIVOS,
		TotalConsultaMovimientosGridRow.COL_SIN_MOV,
		TotalConsultaMovimientosGridRow.COL_UN_CON_REP,
		TotalConsultaMovimientosGridRow.COL_SUMA_POSITIVOS,
		TotalConsultaMovimientosGridRow.COL_SUMA_NEGATIVOS,
		TotalConsultaMovimientosGridRow.COL_SUMA_SIN_MOV }) 
public class TotalConsultaMovimientosGridRow extends AbstractGridRow {
	// Each value must equal the bean property name of its getter; COL_SUMA_SIN_MOV is
	// "sumaSinCambios" because the getter is getSumaSinCambios.
	public static final String COL_SUBTIPO = "subtipo";
	public static final String COL_CANT_ITEMS = "cantidadItems";
	public static final String COL_POSITIVOS = "positivos";
	public static final String COL_NEGATIVOS = "negativos";
	public static final String COL_SIN_MOV = "sinMovimiento";
	public static final String COL_UN_CON_REP = "unidadesConRep";
	public static final String COL_SUMA_POSITIVOS = "sumaPositivos";
	public static final String COL_SUMA_NEGATIVOS = "sumaNegativos";
	public static final String COL_SUMA_SIN_MOV = "sumaSinCambios";
	
	// This is the row's only instance state. It stays null after the no-argument constructor, and
	// every column getter then throws NullPointerException.
	private TotalesConsultaMovimientos totalesConsultaMovimientos;

	@GridColumn(label = "Subtipo", width = 250)
	public String getSubtipo() {
		return totalesConsultaMovimientos.getSubtipo();
	}
	
	// "#,##0" groups thousands and shows no decimals, so 1234567 is shown as 1,234,567.
	@GridColumn(label = "Cant. de Ítems", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getCantidadItems() {
		return totalesConsultaMovimientos.getCantidadItems();
	}

	@GridColumn(label = "Positivos", width = 80, 
		numberFormatPattern="#,##0")
	public Integer getPositivos() {
		return totalesConsultaMovimientos.getPositivos();
	}
	
	@GridColumn(label = "Negativos", width = 80,
		numberFormatPattern="#,##0")
	public Integer getNegativos() {
		return totalesConsultaMovimientos.getNegativos();
	}

	@GridColumn(label = "Sin Mov.", width = 80,
		numberFormatPattern="#,##0")
	public Integer getSinMovimiento() {
		return totalesConsultaMovimientos.getSinMovimiento();
	}

	@GridColumn(label = "Unidades c/reposición", width = 120,
			numberFormatPattern="#,##0")
	public Integer getUnidadesConRep() {
		return totalesConsultaMovimientos.getUnidadesConRep();
	}

	// The three sums are Double and have no numberFormatPattern, unlike the Integer count columns
	// above.
	@GridColumn(label = "Suma Pos.", width = 80)
	public Double getSumaPositivos() {
		return totalesConsultaMovimientos.getSumaPositivos();
	}
	@GridColumn(label = "Suma Neg.", width = 80)
	public Double getSumaNegativos() {
		return totalesConsultaMovimientos.getSumaNegativos();
	}

	@GridColumn(label = "Suma Sin Mov.", width = 80)
	public Double getSumaSinCambios() {
		return totalesConsultaMovimientos.getSumaSinCambios();
	}

	// Always null, because a totals row carries no identifier of its own.
	public Long getId() {
		return null;
	}

	public String getDisplayText() {
		return toString();
	}
	
	// Reflects over this row's fields in SIMPLE_STYLE, which prints values without field or class
	// names, so the text comes down to the wrapped record's own toString; getDisplayText reuses
	// it.
	@Override
	public String toString()  {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}
	
	// Replaces the wrapped record; the getters read the field on each call, so later reads show
	// the new record's values.
	public void setTotalesStock(TotalesConsultaMovimientos totalesStock) {
		this.totalesConsultaMovimientos = totalesStock;
	}

	public TotalesConsultaMovimientos getTotalesStock() {
		return totalesConsultaMovimientos;
	}

	public TotalConsultaMovimientosGridRow(TotalesConsultaMovimientos totalesStock) {
		super();
		this.totalesConsultaMovimientos = totalesStock;
	}

	public TotalConsultaMovimientosGridRow() {
		super();
	}
	
	

}
