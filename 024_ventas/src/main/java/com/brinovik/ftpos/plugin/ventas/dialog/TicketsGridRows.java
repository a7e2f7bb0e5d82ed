/*
 * Provides one grid row per sales operation: it wraps an OperacionAdapter and reads each column
 * value from that operation's comprobante on every call. The GridColumnOrder annotation lists the
 * column-name constants to fix the order of the five columns, and each getter's GridColumn
 * annotation sets its width, label key and alignment. Nested adapters attach behaviour to cells:
 * rows whose comprobante is an anulador get a tinted background in the Tipo and Importe cells, the
 * Comprobante cell shows the operation's inconsistencies as a tooltip, and the Importe cell shows
 * an aligned breakdown of items and payment methods.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

@GridColumnOrder(order = { TicketsGridRows.TIPO, 
						   TicketsGridRows.LETRA, 
						   TicketsGridRows.COMPROBANTE, 
						   TicketsGridRows.FECHA, 
						   TicketsGridRows.IMPORTE
						 })
public class TicketsGridRows extends AbstractGridRow implements DefaultFTPosConfiguredGridRow {

	public static final String TIPO = "tipo";
	public static final String LETRA = "letra";
	public static final String COMPROBANTE = "comprobante";
	public static final String FECHA = "fecha";
	public static final String IMPORTE = "importe";

	// Colours the Tipo and Importe cells of anulador rows with RGB 255/200/200; returning null for
	// any other row leaves the default background.
	public static class AnuladorCellColor extends CellColorAdapter<TicketsGridRows> {

		@Override
		public Color getBackgroundColor(TicketsGridRows row) {
			if (row.getOperacionAdapter().getComprobante().isAnulador()) {
				return GUIHelper.getColor(255, 200, 200);
			}
			return null;
		}

	}

	// Tooltip for the Importe column; its text comes from getDetalleToolTipText.
	public static class DetalleToolTipText extends ToolTipTextAdapter<TicketsGridRows> {

		@Override
		public String getText(TicketsGridRows row) {
			return row.getDetalleToolTipText();
		}

		/**
		 * The detail tooltip is drawn with FIXED_FONT_LARGE. The padding in getDetalleToolTipText
		 * aligns columns by character count, so it lines up only when each character takes the
		 * same width.
		 */
		public Font getFont() {
			return ApplicationConfigurations.FIXED_FONT_LARGE;
		}

	}

	public static class InconsistenciasToolTipText extends ToolTipTextAdapter<TicketsGridRows> {

		@Override
		public String getText(TicketsGridRows row) {
			return row.getInconsistencias();
		}

	}

	// The only state of the row. Each column getter reads through it, so the cells show the
	// operation as it is when the grid asks for them.
	private final OperacionAdapter operacionAdapter;

	public TicketsGridRows(OperacionAdapter operacionAdapter) {
		super();
		this.operacionAdapter = operacionAdapter;
	}

	@GridColumn(width = 180, label = "@@com.brinovik.ftpos.commons.gridrows.TipoValor", hAlign = GridColumn.HorizontalAlignment.LEFT, cellColor = AnuladorCellColor.class)
	public String getTipo() {
		return operacionAdapter.getComprobante().getTipoValor().toString();
	}

	@GridColumn(width = 40, label = "@@com.brinovik.ftpos.commons.gridrows.Letra", hAlign = GridColumn.HorizontalAlignment.CENTER)
	public String getLetra() {
		return operacionAdapter.getComprobante().getLetraFactura();
	}

	@GridColumn(width = 120, label = "@@com.brinovik.ftpos.commons.gridrows.Comprobante", hAlign = GridColumn.HorizontalAlignment.CENTER, cellToolTipText = InconsistenciasToolTipText.class)
	public String getComprobante() {
		return operacionAdapter.getComprobante().getCodificacion();
	}

	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.commons.gridrows.FechaEmision", hAlign = GridColumn.HorizontalAlignment.CENTER)
	public Calendar getFecha() {
		return operacionAdapter.getComprobante().getFechaEmision();
	}

	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.commons.gridrows.Importe", hAlign = GridColumn.HorizontalAlignment.CENTER, cellToolTipText = DetalleToolTipText.class, cellColor = AnuladorCellColor.class)
	public BigDecimal getImporte() {
		return BigDecimalUtils.nullValue(operacionAdapter.getComprobante().getMontoNeto());
	}

	public OperacionAdapter getOperacionAdapter() {
		return operacionAdapter;
	}

	public String getDisplayText() {
		return null;
	}

	public Long getId() {
		return null;
	}

	public String getInconsistencias() {
		return operacionAdapter.getInconsistencias();
	}

	/**
	 * Devuelve el detalle de items y formas de pago de la operación como texto alineado en columnas, para el ToolTipText.
	 */
	public String getDetalleToolTipText() {
		// Each section takes two passes. The first pass collects the cell strings and tracks the
		// longest value per column, and the second pass pads every cell to that width.
		StringBuilder sb = new StringBuilder();
		int maxLengthProd = 0;
		int maxLengthCant = 0;
		int maxLengthTotal = 0;
		int maxLengthDtoItem = 0;
		List<String[]> itemRows = new ArrayList<>();

		// The per-item product, quantity, gross total and courtesy discount are all read from this
		// comprobante value, keyed by occurrence number.
		OperacionValorAdapter ovaComprobante = operacionAdapter.getOperacionValorComprobante();

		// Details de items
		// Guardo todas las filas (String[]), calculando el máximo ancho de campos (cantidad de caracteres) para generar ToolTipText alineado
		for (Short numOc : operacionAdapter.getNumerosDeOcurrencia()) {
			String producto = StringUtils.trimToEmpty(ovaComprobante.getProducto(numOc).getDescripcion());
			String cantidad = ApplicationConfigurationsFormatters.formatInteger(ovaComprobante.getCantidad(numOc));
			String total = ApplicationConfigurationsFormatters.formatDecimal(ovaComprobante.getTotalBrutoItem(numOc));
			// Courtesy discounts of zero become an empty string, so they add no width and print
			// nothing.
			String dtoItem = BigDecimalUtils.nonZero(ovaComprobante.getDescuentoGentileza(numOc)) ?
								ApplicationConfigurationsFormatters.formatDecimal(ovaComprobante.getDescuentoGentileza(numOc)) : "";
			itemRows.add(new String[] { producto, cantidad, total, dtoItem });
			maxLengthProd = Integer.max(maxLengthProd, producto.length());
			maxLengthCant = Integer.max(maxLengthCant, cantidad.length());
			maxLengthTotal = Integer.max(maxLengthTotal, total.length());
			maxLengthDtoItem = Integer.max(maxLengthDtoItem, dtoItem.length());
		}

		// The header is written even when the operation has no occurrences, leaving just
		// "PRODUCTOS:".
		sb.append("PRODUCTOS:");
		for (String[] row : itemRows) {
			sb.append("\n");
			// Descriptions are right-padded and numbers left-padded, so the numbers align on their
			// last digit. For example, with products "Aspirina" (8 chars) and "Ibuprofeno" (10),
			// the first name gets two trailing spaces.
			sb.append(StringUtils.rightPad(row[0], maxLengthProd));
			sb.append("  x ");
			sb.append(StringUtils.leftPad(row[1], maxLengthCant));
			sb.append("  Total $ ");
			sb.append(StringUtils.leftPad(row[2], maxLengthTotal));
			// Rows without a discount get nothing appended, not blank filler, because nothing
			// follows this column on an item line.
			if (StringUtils.isNotBlank(row[3]))
				sb.append("  Dto. Ítem $ ").append(StringUtils.leftPad(row[3], maxLengthDtoItem));
		}

		// The operation-wide discount gets its own line only when it is non-zero.
		if ( BigDecimalUtils.nonZero(ovaComprobante.getDescuentoGeneral()) ) {
			sb.append("\nDescuento General $ ")
			  .append(ApplicationConfigurationsFormatters.formatDecimal(ovaComprobante.getDescuentoGeneral()));
		}

		// Detail de formas de pago (convenios).
		int maxLengthDesc = 0;
		int maxLengthMP = 0;
		int maxLengthDtoAfil = 0;
		int maxLengthDtoGral = 0;
		List<String[]> fpRows = new ArrayList<>();
		// Convenios flagged by seDebeEliminar are skipped, so they neither print nor widen the
		// columns.
		for (OperacionValorAdapterConvenio ovac : operacionAdapter.getConvenios()) {
			if ( ovac.seDebeEliminar() ) continue;
			String desc = ovac.getDescripcionConcepto();
			String monto = ApplicationConfigurationsFormatters.formatDecimal(ovac.getMontoPrincipal());
			String dtoAfil = BigDecimalUtils.nonZero(ovac.getDescuentoAfiliado()) ?
					ApplicationConfigurationsFormatters.formatDecimal(ovac.getDescuentoAfiliado()) : "";
			String dtoGral = BigDecimalUtils.nonZero(ovac.getDescuentoGeneral()) ?
					ApplicationConfigurationsFormatters.formatDecimal(ovac.getDescuentoGeneral()) : "";
			fpRows.add(new String[] {desc, monto, dtoAfil, dtoGral});
			maxLengthDesc = Integer.max(maxLengthDesc, desc.length());
			maxLengthMP = Integer.max(maxLengthMP, monto.length());
			maxLengthDtoAfil = Integer.max(maxLengthDtoAfil, dtoAfil.length());
			maxLengthDtoGral = Integer.max(maxLengthDtoGral, dtoGral.length());
		}

		sb.append("\n\nFORMAS DE PAGO:");
		for (String[] row : fpRows) {
			sb.append("\n");
			sb.append(StringUtils.rightPad(row[0], maxLengthDesc));
			sb.append("  $ ");
			sb.append(StringUtils.leftPad(row[1], maxLengthMP));
			// The affiliate-discount column is printed when present. If it is absent but a general
			// discount follows and some other row has an affiliate discount, the gap is filled
			// with spaces so "Dto. Gral." stays aligned. The filler is the 15-character label plus
			// the widest value; with maxLengthDtoAfil 6 that makes 21 spaces.
			if (StringUtils.isNotBlank(row[2]))
				sb.append("  Dto. Afil. $ ").append(StringUtils.leftPad(row[2], maxLengthDtoAfil));
			else if (StringUtils.isNotBlank(row[3]) && maxLengthDtoAfil > 0)
				sb.append(StringUtils.repeat(" ", "  Dto. Afil. $ ".length() + maxLengthDtoAfil));
			if (StringUtils.isNotBlank(row[3]))
				sb.append("  Dto. Gral. $ ").append(StringUtils.leftPad(row[3], maxLengthDtoGral));

		}

		return sb.toString();
	}

}
