/*
 * Read-only grid row over a TotalesAjusteInventario. Each column getter forwards to the wrapped
 * totals object, so the row holds no copies of the figures. The column order refers to the COL_
 * constants, whose values are the property names of those getters. The no-argument constructor
 * leaves the totals null, so setTotalesStock must be called before any column getter, or it throws
 * NullPointerException.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.stock.TotalesAjusteInventario;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@GridColumnOrder(order = { TotalAjusteInventarioGridRow.COL_SUBTIPO ,TotalAjusteInventarioGridRow.COL_CANT_ITEMS,
							TotalAjusteInventarioGridRow.COL_POSITIVOS, TotalAjusteInventarioGridRow.COL_NEGATIVOS, 
							TotalAjusteInventarioGridRow.COL_SIN_MOV, TotalAjusteInventarioGridRow.COL_UN_CON_REP,
							TotalAjusteInventarioGridRow.COL_SUMA_POSITIVOS, TotalAjusteInventarioGridRow.COL_SUMA_NEGATIVOS, 
							TotalAjusteInventarioGridRow.COL_SUMA_SIN_MOV })

public class TotalAjusteInventarioGridRow extends AbstractGridRow{

	private TotalesAjusteInventario totalesAjusteInventario;
	// Each value must equal its getter's property name, for example COL_SUMA_SIN_MOV is
	// sumaSinCambios for getSumaSinCambios, because GridColumnOrder lists the columns through
	// these constants.
	public static final String COL_SUBTIPO = "subtipo";
	public static final String COL_CANT_ITEMS = "cantidadItems";
	public static final String COL_POSITIVOS = "positivos";
	public static final String COL_NEGATIVOS = "negativos";
	public static final String COL_SIN_MOV = "sinMovimiento";
	public static final String COL_UN_CON_REP = "unidadesConRep";
	public static final String COL_SUMA_POSITIVOS = "sumaPositivos";
	public static final String COL_SUMA_NEGATIVOS = "sumaNegativos";
	public static final String COL_SUMA_SIN_MOV = "sumaSinCambios";
	
	   public TotalAjusteInventarioGridRow() {
	    }

		public TotalAjusteInventarioGridRow(TotalesAjusteInventario totales) {
			super();
			this.totalesAjusteInventario=totales;
		}


		@GridColumn(label = "Subtipo", width = 250)
		public String getSubtipo() {
			return totalesAjusteInventario.getSubtipo();
		}

		// Count columns use #,##0, so 1500 is shown as 1,500. The Suma columns below set no number
		// pattern.
		@GridColumn(label = "Cant. de Ítems", width = 80, numberFormatPattern ="#,##0")
		public Integer getCantidadItems() {
			return totalesAjusteInventario.getCantidadItems();
		}
		
		@GridColumn(label = "Positivos", width = 80, numberFormatPattern ="#,##0")
		public Integer getPositivos() {
			return totalesAjusteInventario.getPositivos();
		}
		
		@GridColumn(label = "Negativos", width = 80, numberFormatPattern ="#,##0")
		public Integer getNegativos() {
			return totalesAjusteInventario.getNegativos();
		}

		@GridColumn(label = "Sin Mov.", width = 80, numberFormatPattern ="#,##0")
		public Integer getSinMovimiento() {
			return totalesAjusteInventario.getSinMovimiento();
		}
		
		@GridColumn(label = "Unidades c/reposición", width = 120, numberFormatPattern ="#,##0")
		public Integer getUnidadesConRep() {
			return totalesAjusteInventario.getUnidadesConRep();
		}

		@GridColumn(label = "Suma Pos.", width = 80)
		public Double getSumaPositivos() {
			return totalesAjusteInventario.getSumaPositivos();
		}

		@GridColumn(label = "Suma Neg.", width = 80)
		public Double getSumaNegativos() {
			return totalesAjusteInventario.getSumaNegativos();
		}

		@GridColumn(label = "Suma Sin Mov.", width = 80)
		public Double getSumaSinCambios() {
			return totalesAjusteInventario.getSumaSinCambios();
		}

		// The reflection output lists the instance field totalesAjusteInventario;
		// reflectionToString skips static fields by default, so the COL_ constants do not appear.
		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
		}


		public void setTotalesStock(TotalesAjusteInventario totalesStock) {
			this.totalesAjusteInventario = totalesStock;
		}
		public TotalesAjusteInventario getTotalesStock() {
			return totalesAjusteInventario;
		}

		// Uses the reflection string from toString as the display text.
		public String getDisplayText() {
			return this.toString();
		}

		// Always returns null, because this row carries no identifier of its own.
		public Long getId() {
			return null;
		}
}
