/*
 * Grid row for ReciboComprobantesDialog that reorders the columns and adds four more: the linked
 * comprobante's principal amount, emission date and coding, and the secondary entity's name.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * VO para la visualización del grid de ReciboComprobantesDialog, disponible para seleccionar multiples Rows. 
 *
 */
@GridColumnOrder(order = {"selected", "fechaVencimiento", "estado", "monto", "entidad2", "fechaCbte", "tipo", "letra", "numero", "montoCpbte", "anulacion",
		"tipoEnvio", "vendedor", "convenio", "nodo", "observaciones", 
		"comprobanteOrigen", "prototipo", "numeroRendicion"})
@Grid(multiselect=true)
public class ReciboComprobanteSearchGridRow extends ComprobanteTemporalSearchGridRow {
	
	public ReciboComprobanteSearchGridRow(OperacionValor operacionValor) {
		super(operacionValor);
	}
	
	// Same selection column as the parent but with no showColumn validator, so the parameter check
	// that can hide it there does not apply here.
	@Override
	@GridColumn(label = "SM +*", toolTipText = "Selección Múltiple: \"+\":uno, \"*\": todos", editableChecker = TrueEditable.class, width = 40, sortable = true)
	public boolean isSelected() {
		return super.isSelected();
	}

	@GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.MontoCpbte", width = 60, wrapText = false, sortable = true, hAlign = GridColumn.HorizontalAlignment.CENTER)
	public BigDecimal getMontoCpbte() {
		// Principal amount of the linked comprobante, or zero when the value has no comprobante.
		if (getValor().getComprobante() != null)
			return getValor().getComprobante().getMontoPrincipal();
		else
			return BigDecimal.ZERO;
	}
	@GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.EntidadSecundaria", width = 130, wrapText = false, sortable = true)
	public String getEntidad2() {
		// Name of the secondary entity, or an empty string when there is none.
		return getValor().getEntidadSecundaria() != null ? getValor().getEntidadSecundaria().getNombre() : "";
	}
	@GridColumn(label = "@@com.brinovik.ftpos.commons.search.valor.FechaHoraLabelComprobante", toolTipText = "@@com.brinovik.ftpos.commons.search.valor.FechaHora", width = 130, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class)
	public Calendar getFechaCbte() {
		// Emission date of the linked comprobante, or null when there is none.
		if (getValor().getComprobante() != null) {
			return getValor().getComprobante().getFechaEmision();
		}else{
			return null;
		}
	}
	@GridColumn(label = "@@ComprobanteOrigen", width = 200, wrapText = false, sortable = true)
	public String getComprobanteOrigen() {
		// Coding of the linked comprobante, shown in the ComprobanteOrigen column; empty when
		// there is no comprobante.
		if (getValor().getComprobante() != null) {
			return getValor().getComprobante().getCodificacion();
		} else {
			return "";
		}
	}

}
