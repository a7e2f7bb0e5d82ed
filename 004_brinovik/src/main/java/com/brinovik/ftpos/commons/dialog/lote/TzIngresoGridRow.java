/*
 * Models one row of the traceable-unit entry grid: a product line together with the unit's GTIN,
 * serial, lot, expiry and stock, each shown and edited through annotated getters. The nested
 * validators, editable checkers, column-visibility checks, cell colour and tooltip classes are
 * referenced from @GridColumn and consulted by the grid per cell. Behaviour switches on the static
 * IngresoTzDialog.isLote flag. In lot mode, stock and selected quantity are shown, GTIN/serial are
 * hidden and quantities are free. Otherwise each row stands for one unit, with quantity fixed at
 * 1. The static origen decides whether the VENTAS-only rules apply.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.app.manager.Basic;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = { "nombreProducto", "cantidad","gtin", "serie", "lote", "fechaVencimiento", 
		"cantidadSeleccionada",  "stock", "UTExistenteCelda"})
@GridColumnIgnored(ignore = { "editable" })
public class TzIngresoGridRow extends AbstractBasicSearchGridRow<Basic> implements Comparable<TzIngresoGridRow>, ITzData{

	private UnidadTrazable unidadTrazable = null;
	private String gtin;
	private String serie;
	private String lote;
	private Calendar vencimiento;
	private BigDecimal stock;
	private BigDecimal cantidad;
	// Null means "not chosen yet"; getCantidadSeleccionada then supplies a mode-dependent default
	// instead of null.
	private BigDecimal cantidadSeleccionada; 
	private ItemValor itemValor = null;
	// Marks a new unit: esNuevaUT returns it, and EditaRow unlocks the GTIN, serial, lot and
	// expiry cells only when it is true.
	private boolean editable;

	public static final String COL_GTIN = "gtin";
	public static final String COL_FECHA_VENCIMIENTO = "fechaVencimiento";
	private UTExistenteEnum utExistente;
	// Static, so one value is shared by every row; CantidadSeleccionadaValidator and
	// ShowColUTExistente both read it.
	private static IngresoTzDialog.Origen origen;
	public static final String COL_CANTIDAD_SELECCIONADA = "cantidadSeleccionada";

	public enum UTExistenteEnum {
		EXISTE, NO_EXISTE, SIN_STOCK;
	}

	public static class CantidadSeleccionadaValidator implements DataValidator<TzIngresoGridRow> {

		/**
		 * The condition groups as (VENTAS and null) or (zero and lot mode) or (more than the item
		 * quantity). With getCantidad() = 5, a value of 6 is rejected, while 5 or 3 pass. A zero
		 * is refused only when isLote is set, and an empty value only when origen is VENTAS.
		 */
		@Override
		public boolean validate(Object newValue, TzIngresoGridRow row) {
			// No se admite vacio en ventas, cero en modo lote, ni mas que la cantidad del item
			if (IngresoTzDialog.Origen.VENTAS.equals(origen) && newValue == null
					|| BigDecimalUtils.equals((BigDecimal) newValue, BigDecimal.ZERO) && IngresoTzDialog.isLote
					|| BigDecimalUtils.biggerThan((BigDecimal) newValue, row.getCantidad())) {
				return false;
			}
			return true;
		}
	}

	public static class EditaRow implements EditableChecker<TzIngresoGridRow> {
		@Override
		public boolean check(TzIngresoGridRow row) {
			if (row.editable) {
				return true;
			}
			return false;
		}
	}

	public static class EditaRowTrue implements EditableChecker<TzIngresoGridRow> {
		@Override
		public boolean check(TzIngresoGridRow row) {
			return true;
		}
	}

	public static class GtinValidator implements DataValidator<TzIngresoGridRow> {

		@Override
		public boolean validate(Object newValue, TzIngresoGridRow row) {
			// Accepts 12 to 14 characters only, and only when the row has an item with a product;
			// rows built without an ItemValor reject every value here.
			if (newValue != null && newValue.toString().length() >= 12 && newValue.toString().length() <= 14) {
				if (row.itemValor != null && row.itemValor.getProducto() != null) {
					// Containment rather than equality, so a 14-character GTIN that embeds the
					// product's 13-character barcode passes.
					if (newValue.toString().contains(row.itemValor.getProducto().getCodigoBarra())) {
						return true;
					}else {
						return existeEnCodigosProducto(row.itemValor.getProducto(), newValue.toString());
					}
				}
			}
			return false;
		}

		/**
		 * Falls back to the product's extra codes, but only entries whose TipoCodigo id is
		 * ID_BARRAS count; an empty or null code list yields false.
		 */
		private boolean existeEnCodigosProducto(Producto producto, String gtinIngresado) {
			if (producto.getCodigosProducto() != null && producto.getCodigosProducto().size() > 0) {
				for (ProductoCodigo pc : producto.getCodigosProducto()) {
					if (TipoCodigo.ID_BARRAS.equals(pc.getTipoCodigo().getId())) {
						if(gtinIngresado.toString().contains(pc.getCodigo()))
							return true;
					}
				}
			}				
			return false;
		}
	}

	public static class SerieValidator implements DataValidator<TzIngresoGridRow> {

		@Override
		public boolean validate(Object newValue, TzIngresoGridRow row) {
			// Null is rejected, but an empty string passes since only the 20-character upper bound
			// is checked; LoteValidator below applies the same rule.
			if (newValue != null && newValue.toString().length() <= 20) {
				return true;
			}
			return false;
		}
	}

	public static class LoteValidator implements DataValidator<TzIngresoGridRow> {

		@Override
		public boolean validate(Object newValue, TzIngresoGridRow row) {
			if (newValue != null && newValue.toString().length() <= 20) {
				return true;
			}
			return false;
		}
	}

	public static class UTExistenteCellColor implements CellColor<TzIngresoGridRow> {

		@Override
		public Color getBackgroundColor(TzIngresoGridRow row) {
			// A null state, or any value besides the three listed, returns null, leaving the
			// grid's default background.
			if (row.utExistente != null) {
				if (UTExistenteEnum.EXISTE.equals(row.utExistente)) {
					return GUIHelper.COLOR_LIGHT_GREEN;
				} else if (UTExistenteEnum.SIN_STOCK.equals(row.utExistente)) {
					return GUIHelper.COLOR_LIGHT_YELLOW;
				} else if (UTExistenteEnum.NO_EXISTE.equals(row.utExistente)) {
					return GUIHelper.COLOR_LIGHT_RED;
				}
			}
			return null;
		}

		@Override
		public Color getForegroundColor(TzIngresoGridRow row) {
			return null;
		}
	}

	public static class UTExistenteToolTipText extends ToolTipTextAdapter<TzIngresoGridRow> {

		@Override
		public String getText(TzIngresoGridRow row) {
			// Mirrors UTExistenteCellColor: each state's tooltip text matches its colour, and the
			// fallback is an empty tooltip.
			if (row.utExistente != null) {
				if (UTExistenteEnum.EXISTE.equals(row.utExistente)) {
					return "Hay stock disponible";
				} else if (UTExistenteEnum.SIN_STOCK.equals(row.utExistente)) {
					return "No hay stock disponible";
				} else if (UTExistenteEnum.NO_EXISTE.equals(row.utExistente)) {
					return "Unidad inexistente en el sistema";
				}
			}
			return "";
		}
	}

	// GTIN, serial, lot, expiry and stock are all derived from the unit through TzHelper, so later
	// setters override those derived values.
	public TzIngresoGridRow(ItemValor itemValor, UnidadTrazable unidadTrazable, BigDecimal cantidad,
			BigDecimal cantidadSeleccionada) {
		super();
		this.unidadTrazable = unidadTrazable;
		this.itemValor = itemValor;
		this.gtin = TzHelper.gtinFromUnidadTrazable(unidadTrazable);
		this.serie = TzHelper.serieFromUnidadTrazable(unidadTrazable);
		this.lote = TzHelper.loteFromUnidadTrazable(unidadTrazable);
		this.vencimiento = TzHelper.vencimientoFromUnidadTrazable(unidadTrazable);
		this.stock = TzHelper.stockFromUnidadTrazable(unidadTrazable);
		// In per-unit mode the passed quantity is ignored and forced to 1, which also caps
		// CantidadSeleccionadaValidator at 1.
		this.cantidad = IngresoTzDialog.isLote ? cantidad : BigDecimal.ONE;
		this.cantidadSeleccionada = cantidadSeleccionada;
	}

	public TzIngresoGridRow() {
	}

	@Override
	public UnidadTrazable getUnidadTrazable() {
		return unidadTrazable;
	}

	public void setUnidadTrazable(UnidadTrazable unidadTrazable) {
		this.unidadTrazable = unidadTrazable;
	}

	@Override
	public ItemValor getItemValor() {
		return itemValor;
	}

	@Override
	@GridColumn(label = "Producto", width = 340, sortable = true)
	public String getNombreProducto() {
		// Prefers the product description and falls back to its name when the description is null
		// or empty.
		if (getProducto() == null) {
			return "";
		}
		if (getProducto().getDescripcion() != null && !getProducto().getDescripcion().isEmpty()) {
			return getProducto().getDescripcion();
		} else {
			return getProducto().getNombre();
		}
	}

	@Override
	@GridColumn(label = "GTIN", editableChecker = EditaRow.class, width = 200, sortable = false, showColumn = ShowColGtinSerie.class, dataValidator = GtinValidator.class)
	public String getGtin() {
		return (gtin != null) ? gtin : "";
	}

	@Override
	@GridColumn(label = "Serie", editableChecker = EditaRow.class, width = 200, sortable = false, showColumn = ShowColGtinSerie.class, dataValidator = SerieValidator.class)
	public String getSerie() {
		return (serie != null) ? serie : "";
	}

	@GridColumn(label = "Cantidad Item", width = 140, sortable = true)
	public BigDecimal getCantidad() {
		return (cantidad != null) ? cantidad : BigDecimal.ZERO;
	}

	@Override
	@GridColumn(label = "Nro Lote", editableChecker = EditaRow.class, width = 200, sortable = true, dataValidator = LoteValidator.class)
	public String getLote() {
		return (lote != null) ? lote : "";
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	@Override
	@GridColumn(label = "F. Vencimiento", editableChecker = EditaRow.class, width = 140, sortable = true, cellColor = VencimientoVencidoCellColor.class)
	public Calendar getFechaVencimiento() {
		return vencimiento;
	}

	public void setFechaVencimiento(Calendar vencimiento) throws ParseException {
		this.vencimiento = vencimiento;
	}

	@Override
	public boolean esNuevaUT() {
		return editable;
	}

	@Override
	@GridColumn(label = "Stock", width = 140, sortable = true, showColumn = ShowColStock.class)
	public BigDecimal getStock() {
		return (stock != null) ? stock : BigDecimal.ZERO;
	}

	@Override
	public void setStock(final BigDecimal stock) {
		this.stock = stock;
	}

	@Override
	@GridColumn(label = "Cantidad", editableChecker = EditaRowTrue.class, width = 140, sortable = true, showColumn = ShowColCantidadSeleccionada.class, dataValidator = CantidadSeleccionadaValidator.class)
	public BigDecimal getCantidadSeleccionada() {
		// Unset quantity defaults to 1 in per-unit mode, one unit per row, and to 0 in lot mode,
		// meaning nothing taken from this lot yet.
		if (cantidadSeleccionada != null) {
			return cantidadSeleccionada;
		} else {
			if (!IngresoTzDialog.isLote) {
				return BigDecimal.ONE;
			} else {
				return BigDecimal.ZERO;

			}
		}
	}

	public void setCantidadSeleccionada(BigDecimal cantidadSeleccionada) {
		this.cantidadSeleccionada = cantidadSeleccionada;
	}

	public void setGtin(String gtin) {
		this.gtin = gtin;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	@GridColumn(label = "editable", width = 340)
	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public Producto getProducto() {
		// The item's product wins over the unit's product; the unit's product is cast to Producto.
		if (itemValor != null) {
			return itemValor.getProducto();
		} else if (getUnidadTrazable() != null) {
			return (Producto) getUnidadTrazable().getProducto();
		}
		return null;
	}

	// The cell has no text of its own; it exists only to carry the colour and tooltip derived from
	// utExistente.
	@GridColumn(label = " ", width = 40, showColumn = ShowColUTExistente.class, cellColor = UTExistenteCellColor.class, cellToolTipText = UTExistenteToolTipText.class)
	public String getUTExistenteCelda() {
		return "";
	}

	public UTExistenteEnum getUTExistente() {
		return utExistente;
	}

	public void setUTExistente(UTExistenteEnum utExistente) {
		this.utExistente = utExistente;
	}

	@Override
	public int compareTo(TzIngresoGridRow row) {
		// Rows sort by expiry date ascending, so both rows must have a non-null vencimiento.
		return this.vencimiento.compareTo(row.vencimiento);
	}

	public static class ShowColGtinSerie implements ShowColumnValidator {
		@Override
		public boolean show() {
			// GTIN and serial are hidden in lot mode, while stock and selected quantity show only
			// in lot mode, so the two column sets swap with isLote.
			if (IngresoTzDialog.isLote) {
				return false;
			} else {
				return true;
			}
		}
	}

	public static class ShowColStock implements ShowColumnValidator {
		@Override
		public boolean show() {
			if (IngresoTzDialog.isLote) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static class ShowColCantidadSeleccionada implements ShowColumnValidator {
		@Override
		public boolean show() {
			if (IngresoTzDialog.isLote) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static class ShowColUTExistente implements ShowColumnValidator {
		@Override
		public boolean show() {
			// The existence indicator column appears only when the dialog origin is VENTAS.
			if (IngresoTzDialog.Origen.VENTAS.equals(origen)) {
				return true;
			} else {
				return false;
			}
		}
	}

}
