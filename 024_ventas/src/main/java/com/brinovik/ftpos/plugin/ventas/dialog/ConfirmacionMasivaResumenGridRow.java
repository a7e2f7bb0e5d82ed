/*
 * Defines a read-only two-column summary row, concept and total, with a detail tooltip and an
 * optional background colour. Both columns point to the same two nested adapters, which read back
 * the row's detalle and rowColor. As a result, every cell in a row shows the same tooltip and
 * colour. The tooltip uses a fixed-width font, so detail text that is already padded keeps its
 * alignment.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * The COL_ values match the property names of getConcepto and getMonto.
 */
@GridColumnOrder(order = {
	ConfirmacionMasivaResumenGridRow.COL_CONCEPTO, 
	ConfirmacionMasivaResumenGridRow.COL_MONTO
})
public class ConfirmacionMasivaResumenGridRow implements DefaultFTPosConfiguredGridRow {

	public static final String COL_CONCEPTO = "concepto";
	public static final String COL_MONTO = "monto";
	
	
	// Both columns use this adapter, so hovering over either cell shows the whole detalle text.
	public static class DetalleToolTipText extends ToolTipTextAdapter<ConfirmacionMasivaResumenGridRow> {
		@Override
		public String getText(final ConfirmacionMasivaResumenGridRow row) {
			return row.getDetalle();
		}

		public Font getFont() {
			return ApplicationConfigurations.FIXED_FONT_LARGE;
		}
	}
	
	// Applied to both columns, so the whole row gets one background colour.
	public static class ResumenCellColor extends CellColorAdapter<ConfirmacionMasivaResumenGridRow> {
		@Override
		public Color getBackgroundColor(ConfirmacionMasivaResumenGridRow element) {
			return element.getRowColor();
		}
	}
	
	
	private final String concepto;
	private final BigDecimal monto;
	private final String detalle;
	// Null when the three-argument constructor is used.
	private final Color rowColor;
	
	
	public ConfirmacionMasivaResumenGridRow(final String concepto, final BigDecimal monto, final String detalle) {
		// Passes null as the colour.
		this(concepto, monto, detalle, null);
	}
	
	public ConfirmacionMasivaResumenGridRow(final String concepto, final BigDecimal monto, final String detalle, final Color rowColor) {
		super();
		this.concepto = concepto;
		this.monto = monto;
		this.detalle = detalle;
		this.rowColor = rowColor;
	}
	
	// Sorting is turned off for both columns.
	@GridColumn(label = "@@concepto", width = 160, sortable = false, cellToolTipText = ConfirmacionMasivaResumenGridRow.DetalleToolTipText.class, cellColor = ResumenCellColor.class)
	public String getConcepto() {
		return this.concepto;
	}

	@GridColumn(label = "@@com.brinovik.ftweb.model.constant.Commons.Total", width = 120, sortable = false, cellToolTipText = ConfirmacionMasivaResumenGridRow.DetalleToolTipText.class, cellColor = ResumenCellColor.class)
	public BigDecimal getMonto() {
		return this.monto;
	}

	public String getDetalle() {
		return this.detalle;
	}

	// Protected, and read by the nested ResumenCellColor for both columns.
	protected Color getRowColor() {
		return this.rowColor;
	}

}
