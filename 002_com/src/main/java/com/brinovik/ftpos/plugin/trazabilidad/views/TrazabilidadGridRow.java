/*
 * Presents one traceability event as a row of a configurable grid: each annotated getter becomes a
 * column, in the order the class annotation lists, reading through to the event, its operation,
 * item and traceable unit. Nested helpers choose the colour of the state cell, the state and
 * movement tooltips, and whether the authorization cell may be typed in. A row starts confirmed
 * when the event already has a non-blank authorization number; typing one in writes straight onto
 * the wrapped event and marks the row edited.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumn.HorizontalAlignment;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

/**
 * This list sets the left-to-right column order; PUESTO is second here though its constant is
 * declared last.
 */
@GridColumnOrder(order = {	
	TrazabilidadGridRow.MOVIMIENTO,
	TrazabilidadGridRow.PUESTO,
	TrazabilidadGridRow.TIPO,
	TrazabilidadGridRow.LETRA,
	TrazabilidadGridRow.COMPROBANTE,
	TrazabilidadGridRow.FECHA,
	TrazabilidadGridRow.PRODUCTO,
	TrazabilidadGridRow.GTIN,
	TrazabilidadGridRow.LOTE,
	TrazabilidadGridRow.SERIE,
	TrazabilidadGridRow.VENCIMIENTO,
	TrazabilidadGridRow.GLN,
	TrazabilidadGridRow.ESTADO,
	TrazabilidadGridRow.TRANSACCION,
	TrazabilidadGridRow.MENSAJE,
	TrazabilidadGridRow.AUTORIZACION
})
public class TrazabilidadGridRow extends AbstractGridRow implements DefaultFTPosConfiguredGridRow {
	public static final String MOVIMIENTO = "movimiento";
	public static final String TIPO = "tipo";
	public static final String LETRA = "letra";
	public static final String COMPROBANTE = "comprobante";
	public static final String FECHA = "fecha";
	public static final String PRODUCTO = "producto";
	public static final String GTIN = "gtin";
	public static final String LOTE = "lote";
	public static final String SERIE = "serie";
	public static final String VENCIMIENTO = "vencimiento";
	public static final String GLN = "gln";
	public static final String ESTADO = "estado";
	public static final String TRANSACCION = "transaccion";
	public static final String MENSAJE = "mensaje";
	public static final String AUTORIZACION = "autorizacion";
	public static final String PUESTO = "puesto";
	
	
	/**
	 * Para que la columna autorización pueda ser tipeada
	 */
	public static class AutorizacionEditableChecker implements EditableChecker<TrazabilidadGridRow> {
		@Override
		public boolean check(TrazabilidadGridRow row) {
			// Editable only while the row is unconfirmed, that is it had no authorization when
			// built, and habilitado allows it.
			if(!row.isConfirmado() && habilitado(row.getEventoTrazable())) {
				return true;
			}
			
			return false;
		}
		
		private boolean habilitado(EventoTrazabilidad et) {
			// Both isEstadoNoInformar and isEstadoFaltanDatos must be false; either one blocks
			// editing.
			if(!et.isEstadoNoInformar() && !et.isEstadoFaltanDatos()) {
				return true;
			}
			
			return false;
		}
	}
	
	public static class EstadoColor extends CellColorAdapter<TrazabilidadGridRow> {
		@Override
		public Color getBackgroundColor(TrazabilidadGridRow row) {
			// Light green when the event has both a transaction id and an authorization number.
			if(row.getEventoTrazable().getIdTransaccion() != null && row.getEventoTrazable().getNumeroAutorizacion() != null ) {
				return GUIHelper.COLOR_LIGHT_GREEN;
			} else if(row.getEventoTrazable().getIdTransaccion() == null && row.getEventoTrazable().getNumeroAutorizacion() != null) {
				return GUIHelper.COLOR_GREEN;
			}
			
			// Null leaves the default background; this covers every event without an authorization
			// number.
			return null;
		}		
	}
	
	public static class EstadoToolTip extends ToolTipTextAdapter<TrazabilidadGridRow> {

		@Override
		public String getText(TrazabilidadGridRow row) {
			row.getEventoTrazable();

			// The tooltip text is looked up by the row's state code.
			return EventoTrazabilidad.getEstados().get(row.getEstado());
		}
		
	}
	
	public static class MotivoToolTip extends ToolTipTextAdapter<TrazabilidadGridRow> {

		@Override
		public String getText(TrazabilidadGridRow row) {
			row.getEventoTrazable();

			// Keyed by the value shown in the movement column, so it follows getMovimiento's
			// choice between the two codes.
			return EventoTrazabilidad.getMovimientos().get(row.getMovimiento());
		}
		
	}
	
	// Set only by setAutorizacion and never cleared here.
	private boolean editado = false;
	// Always overwritten by the constructor, so this initial value never shows.
	private boolean confirmado = true;
	
	private final EventoTrazabilidad eventoTrazable;
	
	public TrazabilidadGridRow(EventoTrazabilidad eventoTrazable) {
		this.eventoTrazable = eventoTrazable;
		// Blank covers null, empty and whitespace-only text, e.g. "  " leaves the row unconfirmed
		// and so editable.
		this.setConfirmado(!StringUtils.isBlank(eventoTrazable.getNumeroAutorizacion()));
	}
	
	public EventoTrazabilidad getEventoTrazable() {
		return eventoTrazable;
	}
	
	public boolean isEditado() {
		return editado;
	}
	
	public boolean isConfirmado() {
		return confirmado;
	}

	public void setConfirmado(boolean confirmado) {
		this.confirmado = confirmado;
	}
	
	@GridColumn(width = 70, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Movimiento", hAlign = HorizontalAlignment.CENTER, sortable=true, cellToolTipText = TrazabilidadGridRow.MotivoToolTip.class)
	public String getMovimiento() {
		String cMT = ""; 
        // A "-" or "+" traceability code gives way to the stock movement code; any other value,
        // null included, is shown as is.
        if(!"-".equals(eventoTrazable.getCodMovimientoTraz()) && !"+".equals(eventoTrazable.getCodMovimientoTraz())) {
        	cMT = eventoTrazable.getCodMovimientoTraz();
        }
        else{
        	cMT = eventoTrazable.getCodMovimientoStock();
        }
		return cMT;
	}

	@GridColumn(width = 250, label = "Puesto", hAlign = HorizontalAlignment.CENTER, sortable=true)
	public String getPuesto() {
		// Casting through Object lets the operation be used as an Operacion whatever type
		// getOperacion declares; the cast throws at run time if the object is of another class.
		Operacion operacion = (Operacion) (Object) eventoTrazable.getOperacion();
		if(operacion != null && operacion.getPuestoVenta() != null) {
			return operacion.getPuestoVenta().toString();
		}
		// Empty when there is no operation or it has no sale point.
		return "";
	}
	
	@GridColumn(width = 180, label = "@@com.brinovik.ftpos.commons.gridrows.TipoValor", hAlign = HorizontalAlignment.CENTER, sortable=true)		
	public String getTipo() {		
        // With no operation this column gets null, while the letter and comprobante columns get an
        // empty string.
        return eventoTrazable.getOperacion() != null ? ((Operacion) (Object) eventoTrazable.getOperacion()).getComprobante().getTipoValor().toString() : null;
	}
	
	@GridColumn(width = 40, label = "@@com.brinovik.ftpos.commons.gridrows.Letra", hAlign = HorizontalAlignment.CENTER, sortable=true)		
	public String getLetra() {		
        return eventoTrazable.getOperacion() != null ? ((Operacion) (Object) eventoTrazable.getOperacion()).getComprobante().getLetraFactura() : "";
	}
	
	@GridColumn(width = 120, label = "@@com.brinovik.ftpos.commons.gridrows.Comprobante", hAlign = HorizontalAlignment.CENTER, sortable=true)		
	public String getComprobante() {		
        return eventoTrazable.getOperacion() != null ? ((Operacion) (Object) eventoTrazable.getOperacion()).getComprobante().getCodificacion() : "";
	}
	
	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.commons.gridrows.FechaEmision", hAlign = HorizontalAlignment.CENTER, sortable=true)		
	public Calendar getFecha() {		
        return eventoTrazable.getOperacion() != null ? ((Operacion) (Object) eventoTrazable.getOperacion()).getComprobante().getFechaEmision(): null;
	}
	
	@GridColumn(width = 220, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Producto", hAlign = HorizontalAlignment.LEFT, sortable=true)
	public String getProducto() {
		return eventoTrazable.getItemValor().getProducto().getDescripcion();
	}
	
	@GridColumn(width = 130, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Gtin", hAlign = HorizontalAlignment.CENTER, sortable=true)	
	public String getGtin() {
		// GTIN, lot, serial and expiry are all read from the event's traceable unit.
		return eventoTrazable.getUnidadTrazable().getGtin();
	}
	
	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Lote", hAlign = HorizontalAlignment.CENTER, sortable=true)	
	public String getLote() {
		return eventoTrazable.getUnidadTrazable().getLote();
	}
	
	@GridColumn(width = 150, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Serie", hAlign = HorizontalAlignment.CENTER, sortable=true)	
	public String getSerie() {
		return eventoTrazable.getUnidadTrazable().getSerie();
	}
	
	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Vencimiento", hAlign = HorizontalAlignment.CENTER, sortable=true)	
	public Calendar getVencimiento() {
		return eventoTrazable.getUnidadTrazable().getVencimiento();
	}
	
	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Gln", hAlign = HorizontalAlignment.CENTER, sortable=true)
	public String getGln() {
		return eventoTrazable.getGln();
	}
	
	@GridColumn(width = 50, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Estado", hAlign = HorizontalAlignment.CENTER, cellColor = EstadoColor.class, sortable=true, cellToolTipText = TrazabilidadGridRow.EstadoToolTip.class)
	public String getEstado() {
		return eventoTrazable.getEstado();
	}
	
	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.IdTransaccion", hAlign = HorizontalAlignment.CENTER, sortable=true)	
	public String getTransaccion() {
		return eventoTrazable.getIdTransaccion();
	}
	
	@GridColumn(width = 250, label = "@@com.brinovik.ftpos.plugin.trazabilidad.Mensaje", hAlign = HorizontalAlignment.CENTER, sortable=true)	
	public String getMensaje() {
		return eventoTrazable.getMensajeRespuesta();
	}
	
	@GridColumn(width = 100, label = "@@com.brinovik.ftpos.plugin.trazabilidad.NumeroAutorizacion", hAlign = HorizontalAlignment.CENTER, editableChecker = AutorizacionEditableChecker.class, sortable=true)
	public String getAutorizacion() {
		// Per-row editing of this column is decided by AutorizacionEditableChecker;
		// setAutorizacion is the matching setter.
		return eventoTrazable.getNumeroAutorizacion();
	}
	
	public void setAutorizacion(String numeroAutorizacion) {
		// Writes into the wrapped event itself, so anything else holding that event sees the new
		// number; confirmado is left as it was, so the cell stays editable.
		eventoTrazable.setNumeroAutorizacion(numeroAutorizacion);
		this.editado = true;
	}

	@Override
	public String toString() {
		return "TrazabilidadGridRow [Gtin=" + getGtin() + 
				", Lote=" + getLote() + 
				", Serie=" + getSerie() + 
				", Vencimiento=" + (getVencimiento() != null ? ApplicationConfigurationsFormatters.formatDate(getVencimiento().getTime()) : "") + "]";
	}

	@Override
	public String getDisplayText() {
		// The row supplies no display text and no id; both methods return null.
		return null;
	}

	@Override
	public Long getId() {
		return null;
	}
}
