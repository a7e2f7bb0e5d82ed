/*
 * Wraps a NodoPorImpresion so the annotated grid can show one print configuration per row. The
 * columns come from the getters marked GridColumn and are ordered by GridColumnOrder. The
 * impresiones and esCopia setters write straight into the wrapped object, and
 * ConfiguracionEditableChecker lets those columns be edited only when the row's editable flag is
 * set. EstadoColor paints rows with no id light red and rows with zero devices light yellow, and
 * compareTo gives a fixed order over the descriptive columns and the node's hierarchical code.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftweb.spool.NodoPorImpresion;

import org.eclipse.swt.graphics.Color;

/**
 * The grid uses this list for column order, not the order of declaration. cantidadDispositivos is
 * last, and its column is hidden by showColumn.
 */
@GridColumnOrder(order = { "tipoValor", "tipoOperacion", "tipoImpresion", "impresiones", "esCopia", "condicion", "puesto",
		"nodo", "cantidadDispositivos" })
public class NodoPorImpresionGridRow implements DefaultFTPosConfiguredGridRow, Comparable<NodoPorImpresionGridRow> {

	public static final String COL_TIPO_IMPRESION = "tipoImpresion";
	public static final String COL_PUESTO = "puesto";
	public static final String COL_CONDICION = "condicion";
	// The constructor keeps the caller's object as it is, so grid edits through the setters change
	// that same configuration object.
	private final NodoPorImpresion nodoPorImpresion;
	private boolean editable;
	// Device count for the hidden column. The two-argument constructor sets it to 9999, which
	// keeps the zero-device yellow in EstadoColor from applying.
	private long cantDispositivos;

	public static class ConfiguracionEditableChecker implements EditableChecker<NodoPorImpresionGridRow> {
		public boolean check(NodoPorImpresionGridRow row) {
			return row.isEditable();
		}
	}

	public static class EstadoColor extends CellColorAdapter<NodoPorImpresionGridRow> {

		@Override
		public Color getBackgroundColor(NodoPorImpresionGridRow row) {
			// Checked first, so a row whose id is null or empty is red even when its device count
			// is zero.
			if (row.getNodoPorImpresion().getId() == null || "".equals(row.getNodoPorImpresion().getId())) {
				return GUIHelper.COLOR_LIGHT_RED;
			}

			// The null check guards the boxed getter. With the 9999 default, this branch cannot
			// fire.
			if (row.getCantidadDispositivos() != null && row.getCantidadDispositivos() == 0) {
				return GUIHelper.COLOR_LIGHT_YELLOW;
			}
			// Returning null keeps the grid's default background.
			return null;
		}
	}

	public NodoPorImpresionGridRow(NodoPorImpresion nodoPorImpresion, boolean editable) {
		this.nodoPorImpresion = nodoPorImpresion;
		this.editable = editable;
		this.cantDispositivos = 9999L;
	}

	public NodoPorImpresionGridRow(NodoPorImpresion nodoPorImpresion, boolean editable, long cantDispositivos) {
		this.nodoPorImpresion = nodoPorImpresion;
		this.editable = editable;
		this.cantDispositivos = cantDispositivos;
	}

	public NodoPorImpresion getNodoPorImpresion() {
		return nodoPorImpresion;
	}
	
	public TipoOperaValor getTipoOperaValor() {
		// Casts the wrapped object's tipoOperaValor to TipoOperaValor, which throws
		// ClassCastException if it is another type.
		return (TipoOperaValor) nodoPorImpresion.getTipoOperaValor();
	}	

	@GridColumn(label = "Valor", width = 200, toolTipText = "Tipo de Valor", sortable = true, cellColor = EstadoColor.class)
	public String getTipoValor() {
		return nodoPorImpresion.getTipoOperaValor().getTipoValor().getDescripcion();
	}

	@GridColumn(label = "Operación", width = 200, toolTipText = "Tipo de Operación", sortable = true, cellColor = EstadoColor.class)
	public String getTipoOperacion() {
		return nodoPorImpresion.getTipoOperaValor().getTipoOperacion().toString();
	}

	@GridColumn(label = "Tipo Impresión", width = 200, toolTipText = "Agrupación de tipos de valor elegida por el usuario", sortable = true, cellColor = EstadoColor.class)
	public String getTipoImpresion() {
		// Returns an empty string when there is no tipoImpresion, so compareTo never meets a null
		// here.
		return nodoPorImpresion.getTipoImpresion() != null ? nodoPorImpresion.getTipoImpresion().getDescripcion() : "";
	}

	@GridColumn(label = "Impr.", width = 50, toolTipText = "Cantidad de Impresiones en total", editableChecker = ConfiguracionEditableChecker.class, numberFormatPattern = "#,##0", sortable = true, cellColor = EstadoColor.class)
	public Short getImpresiones() {
		return nodoPorImpresion.getImpresiones();
	}

	public void setImpresiones(Short impresiones) {
		this.nodoPorImpresion.setImpresiones(impresiones);
	}

	@GridColumn(label = "Copia", width = 40, toolTipText = "Indica si esta configuración aplica sólo a las copias y no al original.", editableChecker = ConfiguracionEditableChecker.class, sortable = true, cellColor = EstadoColor.class)
	public Boolean getEsCopia() {
		return nodoPorImpresion.getEsCopia();
	}

	public void setEsCopia(Boolean esCopia) {
		this.nodoPorImpresion.setEsCopia(esCopia);
	}

	@GridColumn(label = "Condición", width = 100, toolTipText = "Indica la condición para la impresión", sortable = true, cellColor = EstadoColor.class)
	public String getCondicion() {
		// Returns an empty string when either the condicion or its name is null.
		if (nodoPorImpresion.getCondicion() == null || nodoPorImpresion.getCondicion().getNombre() == null)
			return "";
		return nodoPorImpresion.getCondicion().getNombre();
	}

	@GridColumn(label = "Puesto", width = 100, toolTipText = "Opcional. Si existe, esta configuración sólo se aplicará en este Puesto.", sortable = true, cellColor = EstadoColor.class)
	public String getPuesto() {
		return nodoPorImpresion.getPuestoVenta() != null ? nodoPorImpresion.getPuestoVenta().getNombre() : "";
	}

	// This column has no EstadoColor, and it is hidden because showColumn.show returns false.
	@GridColumn(label = "Cant disp", width = 100, toolTipText = "Cantidad dispositivos", sortable = true, showColumn = showColumn.class)
	public Long getCantidadDispositivos() {
		return cantDispositivos;
	}

	@GridColumn(label = "Nodo", width = 100, toolTipText = "Nodo creador de la configuración. Cada configuración tiene prioridad sobre las similares de nodos superiores.", sortable = true, cellColor = EstadoColor.class)
	public String getNodo() {
		// Unlike puesto and condicion, this getter has no fallback when the node is null.
		return nodoPorImpresion.getNodo().getNombre();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setCantidadDispositivos(long cantDispositivos) {
		this.cantDispositivos = cantDispositivos;
	}

	// Always returns false, so the grid never shows the cantidadDispositivos column.
	public static class showColumn implements ShowColumnValidator {
		public boolean show() {
			return false;
		}
	}

	@Override
	public int compareTo(NodoPorImpresionGridRow row) {
		// Compares tipoValor, tipoOperacion, tipoImpresion, esCopia and puesto in turn, and
		// returns at the first difference. Empty strings from the getters sort before any text,
		// and false sorts before true for esCopia.
		int comp = getTipoValor().compareTo(row.getTipoValor());
		if (comp != 0)
			return comp;
		comp = getTipoOperacion().compareTo(row.getTipoOperacion());
		if (comp != 0)
			return comp;
		comp = getTipoImpresion().compareTo(row.getTipoImpresion());
		if (comp != 0)
			return comp;
		comp = getEsCopia().compareTo(row.getEsCopia());
		if (comp != 0)
			return comp;
		comp = getPuesto().compareTo(row.getPuesto());
		if (comp != 0)
			return comp;
		// Ties are broken by the node's hierarchical code. Impresiones, condicion and the device
		// count play no part, so rows that differ only there compare equal.
		comp = getNodoPorImpresion().getNodo().getCodigoJerarquico()
				.compareTo(row.getNodoPorImpresion().getNodo().getCodigoJerarquico());
		return comp;
	}
}
