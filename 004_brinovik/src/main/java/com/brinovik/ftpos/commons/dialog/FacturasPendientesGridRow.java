/*
 * Adapts one pending InvoiceDTO to a grid row. Each getter annotated with GridColumn supplies one
 * column, and GridColumnOrder fixes the column order with the selection column first. Values are
 * read from the wrapped invoice on each call, with null checks for a missing transmitter, detail
 * or item list. EstadoComprobantCellColor tints the Comprobante and Estado cells, and getItems
 * feeds the item grid of FacturasPendientesDialog.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateFormatterProvider;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.MultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.json.dto.apipr.InvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.ItemDTO;
import com.brinovik.ftpos.json.dto.apipr.TransmitterDTO;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = { "selected", FacturasPendientesGridRow.COL_FACTURA,
		FacturasPendientesGridRow.COL_TIPO_TRANSMISION, FacturasPendientesGridRow.COL_FECHA,
		FacturasPendientesGridRow.COL_LINEAS, FacturasPendientesGridRow.COL_UNIDADES,
		FacturasPendientesGridRow.COL_TOTALFACTURA, FacturasPendientesGridRow.COL_ESTADO })
public class FacturasPendientesGridRow extends MultiselectSearchGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {

	// Each constant is spelled as the property name of its getter (factura for getFactura), so
	// GridColumnOrder and selectCell can name the column with it.
	public static final String COL_FACTURA = "factura";
	public static final String COL_TIPO_TRANSMISION = "tipoTransmision";
	public static final String COL_FECHA = "fecha";
	public static final String COL_LINEAS = "lineas";
	public static final String COL_UNIDADES = "unidades";
	public static final String COL_TOTALFACTURA = "totalFactura";
	public static final String COL_ESTADO = "estado";

	private final InvoiceDTO facturasPendiente;

	// This color is shared by the Comprobante and Estado columns, so both cells of a row change
	// color together.
	public static class EstadoComprobantCellColor implements
			CellColor<FacturasPendientesGridRow> {

		@Override
		public Color getBackgroundColor(FacturasPendientesGridRow row) {
			if (row.getEstado() != null) {
				// Any state other than Disponible, compared ignoring case, gets a light red
				// background; Disponible or a null state returns null and leaves the grid's
				// default color.
				if (!row.getEstado().equalsIgnoreCase("Disponible"))
					return GUIHelper.COLOR_LIGHT_RED;
			}

			return null;
		}

		@Override
		public Color getForegroundColor(FacturasPendientesGridRow row) {
			return null;
		}
	}

	public FacturasPendientesGridRow(InvoiceDTO facturasPendiente) {
		this.facturasPendiente = facturasPendiente;
	}


	/**
	 * Número de la Factura
	 */
	@GridColumn(label = "Comprobante", width = 150, cellColor = EstadoComprobantCellColor.class)
	public String getFactura() {
		return facturasPendiente.getFactura();
	}
	
	public Long getIdOperacion() {
		return facturasPendiente.getIdOperacion();
	}

	/**
	 * Tipo Trasmisión
	 */
	@GridColumn(label = "Tipo Transmisión", width = 110, wrapText = false, sortable = true)
	public String getTipoTransmision() {
		TransmitterDTO transmitter = facturasPendiente.getTransmitter();
		// Both the transmitter and its transmission type may be missing; either case gives an
		// empty string.
		if (transmitter != null && transmitter.getTipoTransmision() != null) {
			return transmitter.getTipoTransmision().getDescripcion();
		} else {
			return "";
		}
	}

	/**
	 * Fecha General de la Facturas
	 */
	@GridColumn(label = "Fecha", width = 80, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateFormatterProvider.class)
	public Calendar getFecha() {
		return facturasPendiente.getHeader().getDate();
	}

	/**
	 * Cantidad de Líneas en la Factura.
	 */
	@GridColumn(label = "Líneas", width = 40, hAlign = GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern = "#,##0")
	public Integer getLineas() {
		// A missing detail or item list gives null rather than 0; otherwise the result is the item
		// count, e.g. 3 items give 3.
		if (facturasPendiente.getDetail() != null && facturasPendiente.getDetail().getItems() != null) {
			return facturasPendiente.getDetail().getItems().size();
		}
		return null;
	}

	/**
	 * Cantidad de Unidades en la factura.
	 */
	@GridColumn(label = "Unidades", width = 50, hAlign = GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern = "#,##0")
	public Integer getUnidades() {

		// Without a detail there are no units to report; otherwise the detail's total is shown as
		// given.
		if (facturasPendiente.getDetail() == null) {
			return null;
		}
		return facturasPendiente.getDetail().getTotalUnits();
	}

	// This column is explicitly marked not editable through FalseEditable.
	@GridColumn(label = "Total Factura", editableChecker = FalseEditable.class, width = 130)
	public BigDecimal getTotalFactura() {
		return facturasPendiente.getTotalAmount();
	}

	@GridColumn(label = "Estado", width = 110, cellColor = EstadoComprobantCellColor.class)
	public String getEstado() {
		return facturasPendiente.getEstado();
	}

	@Override
	public String getDisplayText() {

		// Both overrides return null: these rows supply neither a display text nor an id.
		return null;
	}

	@Override
	public Long getId() {
		return null;
	}

	public List<ItemDTO> getItems() {
		if (facturasPendiente.getDetail() != null && facturasPendiente.getDetail().getItems() != null) {
			return facturasPendiente.getDetail().getItems();
		}
		// This empty list is immutable, so callers must only read it; when a detail is present,
		// the list from the detail is returned as is, without a copy.
		return Collections.emptyList();
	}
}
