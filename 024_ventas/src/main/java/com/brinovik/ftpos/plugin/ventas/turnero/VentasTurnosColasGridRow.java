/*
 * Holds one queue's display state for an annotation-driven turn-queue grid: each @GridColumn
 * getter supplies a cell, @GridColumnOrder fixes the column sequence by property name, and the two
 * nested CellColorAdapter subclasses choose per-row background colours. The identity fields (id,
 * name, prefix, colour) are fixed at construction. The current number, counter, waiting count,
 * dispenser data, client and selection flag have setters, so a row can be updated in place.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import org.eclipse.swt.graphics.Color;

/**
 * The order lists property names, not labels; each entry matches a getter below, e.g. getNombre
 * gives "nombre".
 */
@GridColumnOrder(order = { "nombre", "actual", "esperandoEnFila", "cajaActual", "prefijo",
		"fechaActual", "numeroExpendedora", "fechaExpendedora", "color",
		"idCliente" })
public class VentasTurnosColasGridRow implements
		DefaultFTPosConfiguredGridRow {
	// Used by every column except Color; returns light green while the row's colaSeleccionada flag
	// is true and null otherwise, so no colour is chosen for the cell.
	public static class ColorCeldaSeleccionada extends
			CellColorAdapter<VentasTurnosColasGridRow> {
		@Override
		public Color getBackgroundColor(final VentasTurnosColasGridRow row) {
			return row.getColaSeleccionada() ? GUIHelper.COLOR_LIGHT_GREEN
					: null;
		}
	}

	// Paints the Color column with the queue's own colour, decoded from the stored color string by
	// GUIHelper.decodeSwt.
	public static class ColorCola extends
			CellColorAdapter<VentasTurnosColasGridRow> {
		@Override
		public Color getBackgroundColor(final VentasTurnosColasGridRow row) {
			return GUIHelper.decodeSwt(row.color);
		}
	}

	// Row key with no @GridColumn, so it is exposed only through getId and not shown as a column.
	private final int id;

	public int getId() {
		return id;
	}

	private final String nombre;

	private final String color;

	private final String prefijo;

	// Starts as an empty string, but the constructor always overwrites it with its actual
	// argument, which may be null.
	private String actual = "";

	private String fechaActual;

	public class rowColaActual {
	}

	private String cajaActual;
	private int esperandoEnFila;
	private String numeroExpendedora;
	private String fechaExpendedora;

	// Read by ColorCeldaSeleccionada on each colour lookup, so changing it through
	// setColaSeleccionada changes the highlight of every column that uses that adapter.
	private boolean colaSeleccionada = false;

	public boolean getColaSeleccionada() {
		return colaSeleccionada;
	}

	@GridColumn(label = "Nombre cola", width = 180, cellColor = ColorCeldaSeleccionada.class)
	public String getNombre() {
		return nombre;
	}

	@GridColumn(label = "Prefijo", width = 80, hAlign = GridColumn.HorizontalAlignment.CENTER, cellColor = ColorCeldaSeleccionada.class)
	public String getPrefijo() {
		return prefijo;
	}

	@GridColumn(label = "Nro Actual", width = 80, hAlign = GridColumn.HorizontalAlignment.CENTER, cellColor = ColorCeldaSeleccionada.class)
	public String getActual() {
		return actual;
	}

	// Always returns null, so the cell carries no text; the column is visible only through the
	// background that ColorCola derives from the color field.
	@GridColumn(label = "Color", width = 50, cellColor = ColorCola.class)
	public String getColor() {
		return null;
	}

	@GridColumn(label = "Fecha/Hora Actual", width = 120, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class, cellColor = ColorCeldaSeleccionada.class)
	public String getFechaActual() {
		return fechaActual;
	}

	@GridColumn(label = "Caja Actual", width = 100, hAlign = GridColumn.HorizontalAlignment.CENTER, cellColor = ColorCeldaSeleccionada.class)
	public String getCajaActual() {
		return cajaActual;
	}

	// Integer column formatted with the #,##0 pattern: thousands grouped, no decimals, so 1234
	// shows as 1,234 under a comma grouping symbol.
	@GridColumn(label = "Esperando en Fila", width = 100, hAlign = GridColumn.HorizontalAlignment.CENTER, numberFormatPattern = "#,##0", cellColor = ColorCeldaSeleccionada.class)
	public int getEsperandoEnFila() {
		return esperandoEnFila;
	}

	@GridColumn(label = "Nro. Expendedora", width = 100, hAlign = GridColumn.HorizontalAlignment.CENTER, cellColor = ColorCeldaSeleccionada.class)
	public String getNumeroExpendedora() {
		return numeroExpendedora;
	}

	@GridColumn(label = "Fecha/Hora Expendedora", width = 120, wrapText = false, sortable = true, dateTimeFormatPattern = ZColumnDateTimeFormatProvider.class, cellColor = ColorCeldaSeleccionada.class)
	public String getFechaExpendedora() {
		return fechaExpendedora;
	}

	private String idCliente;

	@GridColumn(label = "Cliente", width = 150, hAlign = GridColumn.HorizontalAlignment.LEFT, cellColor = ColorCeldaSeleccionada.class)
	public String getIdCliente() {
		return idCliente;
	}

	public void setActual(final String actual) {
		this.actual = actual;
	}

	public void setFechaActual(final String fechaActual) {
		this.fechaActual = fechaActual;
	}

	public void setCajaActual(final String cajaActual) {
		this.cajaActual = cajaActual;
	}

	public void setEsperandoEnFila(final int esperandoEnFila) {
		this.esperandoEnFila = esperandoEnFila;
	}

	public void setNumeroExpendedora(final String numeroExpendedora) {
		this.numeroExpendedora = numeroExpendedora;
	}

	public void setFechaExpendedora(final String fechaExpendedora) {
		this.fechaExpendedora = fechaExpendedora;
	}

	// Takes every field, including the final identity fields that have no setter; the parameter
	// order (prefijo before color) differs from the field declaration order, so positional callers
	// must follow this signature.
	public VentasTurnosColasGridRow(final int id, final String nombre,
			final String prefijo, final String color, final String actual,
			final String fechaActual, final String cajaActual,
			final int esperandoEnFila, final String numeroExpendedora,
			final String fechaExpendedora, final boolean colaSeleccionada,
			final String idCliente) {
		super();
		this.id = id;
		this.nombre = nombre;
		this.prefijo = prefijo;
		this.color = color;
		this.actual = actual;
		this.fechaActual = fechaActual;
		this.cajaActual = cajaActual;
		this.esperandoEnFila = esperandoEnFila;
		this.numeroExpendedora = numeroExpendedora;
		this.fechaExpendedora = fechaExpendedora;
		this.colaSeleccionada = colaSeleccionada;
		this.idCliente = idCliente;
	}

	public void setColaSeleccionada(final boolean colaSeleccionada) {
		this.colaSeleccionada = colaSeleccionada;
	}

	public void setIdCliente(final String idCliente) {
		this.idCliente = idCliente;
	}

}
