/*
 * Wraps one UnidadTrazable as a row of a multiselect search grid, exposing product name, GTIN,
 * series, lot, expiry date, stock, selection and chosen quantity as annotated columns in the order
 * set by GridColumnOrder. The static flag IngresoTzDialog.isLote is read on each call and switches
 * between two layouts: outside lot mode the selection, GTIN and series columns show, and in lot
 * mode stock and quantity show instead. Stock is fetched once when the row is built, while the
 * text getters read the wrapped unit each time and turn nulls into empty strings.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.MultiselectSearchGridRow;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.Calendar;

@GridColumnOrder(order = { "selected","cantidadSeleccionada", "nombreProducto", "gtin", "serie", "lote", "fechaVencimiento", "stock"})
public class TzSearchGridRow extends MultiselectSearchGridRow implements Comparable<TzSearchGridRow>, OneLineBigHeaderFTPosConfiguredGridRow {

	// Validator for the quantity column; it returns true for any value and row.
	public static class CantidadSeleccionadaValidator implements DataValidator<TzSearchGridRow> {

		@Override
		public boolean validate(final Object newValue, final TzSearchGridRow row) {
			return true;
		}

	}

	// Editable checker for the quantity column that reports every row as editable.
	public static class EditaRow implements EditableChecker<TzSearchGridRow> {

		@Override
		public boolean check(final TzSearchGridRow row) {
			return true;
		}

	}

	private UnidadTrazable unidadTrazable = null;
	private BigDecimal cantidadSeleccionada;
	private BigDecimal stock;

	public TzSearchGridRow(final UnidadTrazable unidad) {
		super();
		this.unidadTrazable = unidad;
		// Stock is taken once from the unit through TzHelper; later changes need setStock to show
		// up in the grid.
		this.stock = TzHelper.stockFromUnidadTrazable(unidad);
	}

	public UnidadTrazable getUnidadTrazable() {
		return this.unidadTrazable;
	}

	@GridColumn(label = "Producto", width = 340, sortable = true)
	public String getNombreProducto() {
		if (getUnidadTrazable().getProducto() == null) {
			return "";
		}
		// Prefers the product description and falls back to its name when the description is null
		// or empty.
		return getUnidadTrazable().getProducto().getDescripcion() != null
				&& !getUnidadTrazable().getProducto().getDescripcion().isEmpty()
						? getUnidadTrazable().getProducto().getDescripcion()
						: getUnidadTrazable().getProducto().getNombre();
	}

	@GridColumn(label = "Gtin", width = 340, sortable = true, showColumn = TzSearchGridRow.ShowColGtinSerie.class)
	public String getGtin() {
		return getUnidadTrazable().getGtin() != null ? getUnidadTrazable().getGtin() : "";
	}

	@GridColumn(label = "Serie", width = 340, sortable = true, showColumn = TzSearchGridRow.ShowColGtinSerie.class)
	public String getSerie() {
		return getUnidadTrazable().getSerie() != null ? getUnidadTrazable().getSerie() : "";
	}

	@GridColumn(label = "Nro Lote", width = 340, sortable = true)
	public String getLote() {
		return getUnidadTrazable().getLote() != null ? getUnidadTrazable().getLote() : "";
	}

	@GridColumn(label = "F. Venc. Lote", width = 140, sortable = true)
	public Calendar getFechaVencimiento() {
		return getUnidadTrazable().getVencimiento() != null ? getUnidadTrazable().getVencimiento() : null;
	}

	@GridColumn(label = "Stock", width = 140, showColumn = TzSearchGridRow.ShowColStock.class, sortable = true)
	public BigDecimal getStock() {
		// A null stock, whether from TzHelper or setStock, is shown as zero.
		return stock != null ? stock : BigDecimal.ZERO;
	}
	public void setStock(BigDecimal stock) {
		this.stock = stock;
	}

	@GridColumn(label = "SM +*", toolTipText = "Selección Múltiple: \"+\":uno, \"*\": todos", editableChecker = TrueEditable.class, width = 40, sortable = true, showColumn = TzSearchGridRow.ShowColSelected.class)
	@Override
	public boolean isSelected() {
		return super.isSelected();
	}

	@GridColumn(label = "Cantidad", editableChecker = EditaRow.class, width = 140, sortable = true, showColumn = TzSearchGridRow.ShowColCantidadSeleccionada.class, dataValidator = TzSearchGridRow.CantidadSeleccionadaValidator.class)
	public BigDecimal getCantidadSeleccionada() {
		// An explicitly set quantity wins in either mode.
		if( cantidadSeleccionada != null ){
			return cantidadSeleccionada;
		}
		// Outside lot mode the default follows the selection, so a selected row counts 1 and an
		// unselected one 0; in lot mode the default stays 0 until a quantity is set.
		if(!IngresoTzDialog.isLote) return isSelected() ? BigDecimal.ONE : BigDecimal.ZERO;
		return BigDecimal.ZERO;
	}

	public void setCantidadSeleccionada(final BigDecimal cantidadSeleccionada) {
		this.cantidadSeleccionada = cantidadSeleccionada;
	}

	@Override
	public int compareTo(final TzSearchGridRow row) {
		final Calendar propia = getFechaVencimiento();
		final Calendar otra = row.getFechaVencimiento();
		// Undated rows sort last: a null own date against a dated row gives 1, the reverse gives
		// -1, and two nulls compare equal.
		if (propia == null || otra == null) {
			return propia == otra ? 0 : (propia == null ? 1 : -1);
		}
		return propia.compareTo(otra);
	}

	// Each visibility validator reads IngresoTzDialog.isLote when called: GTIN, series and
	// selection show only when it is false, stock and quantity only when it is true.
	public static class ShowColGtinSerie implements ShowColumnValidator {

		@Override
		public boolean show() {
			if(IngresoTzDialog.isLote) return false;
			else return true;
		}

	}

	public static class ShowColStock implements ShowColumnValidator {

		@Override
		public boolean show() {
			if(IngresoTzDialog.isLote) return true;
			else return false;
		}

	}

	public static class ShowColSelected implements ShowColumnValidator {

		@Override
		public boolean show() {
			if(!IngresoTzDialog.isLote) return true;
			else return false;
		}

	}

	public static class ShowColCantidadSeleccionada implements ShowColumnValidator {

		@Override
		public boolean show() {
			if(IngresoTzDialog.isLote) return true;
			else return false;
		}

	}

	// Display text and id both delegate to the wrapped unit, so the row needs a non-null unit from
	// its constructor.
	@Override
	public String getDisplayText() {
		return unidadTrazable.getDescription();
	}

	@Override
	public Long getId() {
		return this.unidadTrazable.getId();
	}

}
