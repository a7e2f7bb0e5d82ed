/*
 * Holds one pending traceability item for a multiselect grid. A row is built either from a
 * Transaccion, starting as EXISTENTE, or from an EventoTrazabilidad with no transaction, starting
 * as INEXISTENTE. Each column getter reads the transaction when one is present and falls back to
 * the event otherwise. Every column uses EstadoColor and TZToolTipText, so a cell's background and
 * tooltip follow the row's Estado, which callers may change with setEstado. compareTo sorts rows
 * by state order, then by gtin, then by serie.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.MultiselectSearchGridRow;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = { "selected",
		TZItemsPendientesGridRow.ID_TRANSACCION,
		TZItemsPendientesGridRow.GLN_ORIGEN,
		TZItemsPendientesGridRow.PRODUCTO,
		TZItemsPendientesGridRow.GTIN,
		TZItemsPendientesGridRow.SERIE,
		TZItemsPendientesGridRow.LOTE,
		TZItemsPendientesGridRow.VENCIMIENTO
})
public class TZItemsPendientesGridRow extends MultiselectSearchGridRow
		implements OneLineBigHeaderFTPosConfiguredGridRow, Comparable<TZItemsPendientesGridRow> {

	// These values must match the getter-derived property names listed in GridColumnOrder; for
	// example, ID_TRANSACCION names the getIdTransaccion column.
	public static final String ID_TRANSACCION = "idTransaccion";
	public static final String GLN_ORIGEN = "glnOrigen";
	public static final String GTIN = "gtin";
	public static final String SERIE = "serie";
	public static final String LOTE = "lote";
	public static final String VENCIMIENTO = "vencimiento";
	public static final String PRODUCTO = "producto";
	public static final String ENCONTRADO_TOOLTIP = "Se encontró un producto informado al ANMAT";
	public static final String DUPLICADO_TOOLTIP = "Datos de trazabilidad repetidos en más de un ítem";
	public static final String INEXISTENTE_TOOLTIP = "NO se encontró ningún producto informado al ANMAT con estos datos en el intervalo de días especificado";
	
	// order drives compareTo: ENCONTRADO (1) sorts first and EXISTENTE (Integer.MAX_VALUE) sorts
	// last. A null color leaves the cell's default background.
	public enum Estado {
		ENCONTRADO(GUIHelper.COLOR_LIGHT_GREEN,1),
		DUPLICADO(GUIHelper.COLOR_LIGHT_YELLOW,2),
		INEXISTENTE(GUIHelper.COLOR_MAGENTA,3),
		EXISTENTE(null,Integer.MAX_VALUE);

		private int order;
		private Color color;
		Estado(Color color, int order) {
			this.color = color;
			this.order = order;
		}
		public Color getColor() {
			return color;
		}
		public int getOrder() {
			return order;
		}
	}

	public static class EstadoColor extends CellColorAdapter<TZItemsPendientesGridRow> {
		@Override
		public Color getBackgroundColor(TZItemsPendientesGridRow row) {
			// EXISTENTE is the only state with a null color, so it keeps the grid's normal
			// background and the other states tint the whole row.
			if(row.getEstado().getColor() == null) {
				return null;
			}
			return row.getEstado().getColor();
		}
	}

	public static class TZToolTipText extends ToolTipTextAdapter<TZItemsPendientesGridRow> {
		public String getText(TZItemsPendientesGridRow row) {
			// EXISTENTE falls through to null, so only the three flagged states show a tooltip.
			if(Estado.ENCONTRADO.equals(row.getEstado())) {
				return ENCONTRADO_TOOLTIP;
			} else if(Estado.DUPLICADO.equals(row.getEstado())) {
				return DUPLICADO_TOOLTIP;
			} else if(Estado.INEXISTENTE.equals(row.getEstado())) {
				return INEXISTENTE_TOOLTIP;
			}
			return null;
		}
	}
	
	private final Transaccion transaccion;
	// Not final: a row built from a transaction can also receive an event later through
	// setEventoTrazable, and getProducto then prefers that event.
	private EventoTrazabilidad eventoTrazable;
	private Estado estado;
	
	public TZItemsPendientesGridRow(Transaccion transaccion) {
		this.transaccion = transaccion;
		this.setEstado(Estado.EXISTENTE);
	}
	
	public TZItemsPendientesGridRow(EventoTrazabilidad eventoTrazable) {
		// A null transaccion marks a row as event-only, and every column getter branches on that
		// null.
		this.transaccion = null;
		this.eventoTrazable = eventoTrazable;
		this.setEstado(Estado.INEXISTENTE);
	}

	public Transaccion getTransaccion() {
		return transaccion;
	}
	
	public void setEventoTrazable(EventoTrazabilidad eventoTrazable) {
		this.eventoTrazable = eventoTrazable;
	}
	
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	@GridColumn(label = "Nro Transacción", width = 50, sortable = true, cellColor = EstadoColor.class, cellToolTipText = TZToolTipText.class)
	public String getIdTransaccion() {
		// Event-only rows have no transaction number, so this column shows an empty string.
		return this.transaccion != null ? this.transaccion.get_id_transaccion() : "";
	}
	
	@GridColumn(label = "Producto", width = 150, sortable = true, cellColor = EstadoColor.class, cellToolTipText = TZToolTipText.class)
	public String getProducto() {
		// OJO, mejor que lo controlar el producto a través del item_valor
		// porque no en todos los casos lo tengo
		if(this.eventoTrazable != null && this.eventoTrazable.getItemValor()!=null){	
			return eventoTrazable.getItemValor().getProducto().getNombre();
		} else if(this.transaccion != null && this.transaccion.get_nombre()!=null){
			return this.transaccion.get_nombre();
		}
		return "";
	}

	@GridColumn(label = "Gtin", width = 150, sortable = true, cellColor = EstadoColor.class, cellToolTipText = TZToolTipText.class)
	public String getGtin() {
		// On transaction rows the event is never consulted here, even when setEventoTrazable has
		// supplied one.
		return transaccion != null ? transaccion.get_gtin() : eventoTrazable.getGtin();
	}

	@GridColumn(label = "GLN Origen", width = 100, sortable = true, cellColor = EstadoColor.class, cellToolTipText = TZToolTipText.class)
	public String getGlnOrigen() {
		return transaccion != null ? transaccion.get_gln_origen() : eventoTrazable.getGln();
	}

	@GridColumn(label = "Nro. Serie", width = 150, sortable = true, cellColor = EstadoColor.class, cellToolTipText = TZToolTipText.class)
	public String getSerie() {
		return transaccion != null ? transaccion.get_numero_serial() : eventoTrazable.getSerie();
	}

	@GridColumn(label = "Nro. Lote", width = 100, sortable = true, cellColor = EstadoColor.class, cellToolTipText = TZToolTipText.class)
	public String getLote() {
		return transaccion != null ? transaccion.get_lote() : eventoTrazable.getLote();
	}

	@GridColumn(label = "Vencimiento", width = 100, sortable = true, cellColor = EstadoColor.class, cellToolTipText = TZToolTipText.class)
	public String getVencimiento() {
		// The transaction already holds the date as text. An event's date is formatted with the
		// application date formatter, and a missing date yields null.
		return transaccion != null ? transaccion.get_vencimiento() : eventoTrazable.getVencimiento() != null ? 
				ApplicationConfigurationsFormatters.formatDate(eventoTrazable.getVencimiento().getTime()): null;
	}
	
	public String getDisplayText() {
		// The serial number identifies the item in selection summaries.
		return getSerie();
	}

	public Long getId() {
		// These rows are not persisted entities, so they have no id.
		return null;
	}

	@Override
	public int compareTo(TZItemsPendientesGridRow row) {
		// For example, an ENCONTRADO row (1) against an INEXISTENTE row (3) returns a negative
		// value, so found items come first. Rows with the same state are then ordered by gtin, and
		// rows with the same gtin by serie, comparing strings lexicographically.
		Integer estado = this.getEstado().getOrder(); 
		Integer estadoRow = row.getEstado().getOrder();
		if(!estado.equals(estadoRow)) {
			return estado.compareTo(estadoRow);
		}
		if(!this.getGtin().equals(row.getGtin())) {
			return this.getGtin().compareTo(row.getGtin());
		} else {
			return this.getSerie().compareTo(row.getSerie());
		}
	}
}
