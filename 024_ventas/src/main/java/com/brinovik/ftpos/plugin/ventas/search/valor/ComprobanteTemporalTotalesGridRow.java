/*
 * Row of the two-column totals grid, holding a label and an amount that are both fixed at
 * construction. Rows built from a TipoValor also keep that TipoValor and use its description as
 * the label.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

/**
 * VO para la visualización del grid de Totales de ComprobanteTemporalSearchDialog 
 * 
 */
@GridColumnOrder(order = {"concepto", "total"})
public class ComprobanteTemporalTotalesGridRow implements DefaultFTPosConfiguredGridRow {

	// Property names of the two columns, matching the names listed in GridColumnOrder.
	public static final String CONCEPTO = "concepto";
	public static final String TOTAL = "total";

	protected final String concepto;
	// Not final: only the TipoValor constructor sets it, and the String constructor leaves it
	// null.
	protected TipoValor tipoValor; 
	protected final BigDecimal total;


	// Colors both columns of a row: a light green background when the label is exactly BILLETE,
	// default colors otherwise.
	public static class ConceptoCellColor extends CellColorAdapter<ComprobanteTemporalTotalesGridRow> {
		
		@Override
		public Color getBackgroundColor(ComprobanteTemporalTotalesGridRow element) {
			if(element.getConcepto().equals("BILLETE"))
				return GUIHelper.COLOR_LIGHT_GREEN;
			return null;
		}
		 
		@Override
		public Color getForegroundColor(ComprobanteTemporalTotalesGridRow element) { 
			return null;
		}
	}

	public ComprobanteTemporalTotalesGridRow(String concepto, BigDecimal monto) {
		this.concepto = concepto;
		this.total = monto;
	}
	// tipoValor must not be null, because its description is read before anything else runs.
	public ComprobanteTemporalTotalesGridRow(TipoValor tipoValor, BigDecimal monto) {
		this(tipoValor.getDescripcion(), monto);
		this.tipoValor = tipoValor;
	}
	
	
	@GridColumn(label = "@@concepto", width = 220, cellColor = ConceptoCellColor.class)
	public String getConcepto() {
		return concepto;
	}	
	@GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.Total", width = 60, cellColor = ConceptoCellColor.class)
	public BigDecimal getTotal() {
		return total;
	}
	
}
