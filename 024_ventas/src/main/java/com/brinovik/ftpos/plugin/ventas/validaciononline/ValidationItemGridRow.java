/*
 * Builds one read-only grid row that sets an item from a sale beside the matching item returned by
 * an online validation. Each annotated getter feeds one column, and the getters read from two
 * items. The description comes from the original item. Every other value comes from the approved
 * item, and it is shown blank or null until a validation answer exists. The row colour is fixed
 * once at creation from the response code. The two nested colour classes also paint a quantity or
 * price cell red when the approved value differs from the original. Numeric columns parse response
 * strings into BigDecimal and turn any parse failure into null.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.modelo.CoseguroItem;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Color;

/**
 * The array sets the left-to-right order of the columns, using the same keys that toString prints.
 */
@GridColumnOrder(order = { 
		ValidationItemGridRow.COL_DESCRIPCION, ValidationItemGridRow.COL_NRO_ITEM, ValidationItemGridRow.COL_COD_RTA, 
		ValidationItemGridRow.COL_MENSAJE_RTA, ValidationItemGridRow.COL_CANT_SOLICITADA, ValidationItemGridRow.COL_CANT_APROBADA,
		ValidationItemGridRow.COL_PRECIO_PRESENTADO, ValidationItemGridRow.COL_PRECIO_APROBADO, ValidationItemGridRow.COL_PORC_COBERTURA,
		ValidationItemGridRow.COL_COD_AUTORIZACION
 })
public class ValidationItemGridRow extends ValidationAbstractGridRow {
	public static final String COL_DESCRIPCION = "descripcion";
	public static final String COL_NRO_ITEM = "nroItem";
	public static final String COL_COD_RTA = "codRespuesta";
	public static final String COL_MENSAJE_RTA = "mensajeRespuesta";
	public static final String COL_CANT_SOLICITADA = "cantSolicitada";
	public static final String COL_CANT_APROBADA = "cantAprobada";
	public static final String COL_PRECIO_PRESENTADO = "precioPresentado";
	public static final String COL_PRECIO_APROBADO = "precioAprobado";
	public static final String COL_PORC_COBERTURA = "porcCobertura";
	public static final String COL_COD_AUTORIZACION = "codAutorizacion";
	
	// Original
	private final ItemConvenio itemConvenioOriginal;
	
	// Aprobado
	protected final ItemReceta itemConvenioAprobado;
	
	// The cell turns red only when three things hold: the row has no warning or error colour, an
	// approved quantity exists, and that quantity differs from the original quantity. Any
	// exception, such as one from a missing original item, leaves the cell uncoloured.
	public static class CantidadAprobadaCellColor implements CellColor<ValidationItemGridRow> {
		@Override
		public Color getBackgroundColor(ValidationItemGridRow row) {
			try {
				if(getColor(row.itemConvenioAprobado) == null 
						&& row.getCantAprobada() != null
						&& BigDecimalUtils.different(row.getCantAprobada(), row.itemConvenioOriginal.getCantidad())) {
					return GUIHelper.COLOR_LIGHT_RED;
				}
			} catch (Exception ex) {
				//nothing
			}
			return null;
		}

		@Override
		public Color getForegroundColor(ValidationItemGridRow row) {
			return null;
		}
	}
	
	// There is no null check on the approved price here. Any exception thrown by the comparison or
	// by the field access is swallowed, and the cell keeps its default colour.
	public static class PrecioAprobadoCellColor implements CellColor<ValidationItemGridRow> {
		@Override
		public Color getBackgroundColor(ValidationItemGridRow row) {
			try {
				if(getColor(row.itemConvenioAprobado) == null && BigDecimalUtils.different(row.getPrecioAprobado(), row.itemConvenioOriginal.getPrecioUnitarioBase())) {
					return GUIHelper.COLOR_LIGHT_RED;
				}
			} catch (Exception ex) {
				//nothing
			}
			return null;
		}

		@Override
		public Color getForegroundColor(ValidationItemGridRow row) {
			return null;
		}
	}
	
	// The constructor is protected so that subclasses can pass a null original item and a colour
	// of their own.
	protected ValidationItemGridRow(final ItemConvenio itemConvenioOriginal, final ItemReceta itemConvenioAprobado, final Color color) {
		super(color);
		this.itemConvenioOriginal = itemConvenioOriginal;
		this.itemConvenioAprobado = itemConvenioAprobado;
	}
	
	public static ValidationItemGridRow create(final ItemConvenio itemConvenioOriginal, final ItemReceta itemConvenioAprobado) {
		return new ValidationItemGridRow(itemConvenioOriginal, itemConvenioAprobado, getColor(itemConvenioAprobado));
	}

	// The warning check runs before the rejection check, so a code that matches both gets the
	// warning colour. Codes that match neither, and unvalidated items, get no colour.
	private static Color getColor(final ItemReceta itemConvenioAprobado) {
		if(itemConvenioAprobado == null) {
			return null; // No están validados
		}
		final String codRta = itemConvenioAprobado.getCodRta();
		if(AdesfaHelper.isAdvertencia(codRta)) {
			return COLOR_WARNING;
		}
		if(AdesfaHelper.isRechazada(codRta)) {
			return COLOR_ERROR;
		}
		return null; // Aprobado
	}

	@GridColumn(label = "Descripción", width = 250, editableChecker = FalseEditable.class, cellColor = ValidationCellColor.class)
	public String getDescripcion() {
		return itemConvenioOriginal.getProducto().getDescripcion();
	}
	
	@GridColumn(label = "Nro Ítem", width = 60, editableChecker = FalseEditable.class, cellColor = ValidationCellColor.class)
	public String getNroItem() {
		return itemConvenioAprobado != null ? coalesce(itemConvenioAprobado.getNroItem()) : "";
	}
	
	@GridColumn(label = "Cod. Rta.", toolTipText = "Código de Respuesta", width = 60, editableChecker = FalseEditable.class, cellColor = ValidationCellColor.class)
	public String getCodRespuesta() {
		return itemConvenioAprobado != null ? coalesce(itemConvenioAprobado.getCodRta()) : "";
	}
	
	@GridColumn(label = "Mensaje Rta.", toolTipText = "Mensaje de Respuesta", width = 230, editableChecker = FalseEditable.class, cellColor = ValidationCellColor.class)
	public String getMensajeRespuesta() {
		return itemConvenioAprobado != null ? coalesce(itemConvenioAprobado.getMensajeRta()) : "";
	}
	
	@GridColumn(label = "Cant. Solic.", toolTipText = "Cantidad de unidades solicitadas", width = 70, editableChecker = FalseEditable.class, numberFormatPattern = "#,##0")
	public BigDecimal getCantSolicitada() {
		try {
			// A null quantity becomes "" through coalesce. new BigDecimal("") then throws, and the
			// catch returns null, so the cell is empty rather than zero.
			return itemConvenioAprobado != null ? new BigDecimal(coalesce(itemConvenioAprobado.getCantidadSolicitada())) : null;
		} catch (Exception ex) {
			return null;
		}
	}
	
	@GridColumn(label = "Cant. Aprob.", toolTipText = "Cantidad de unidades aprobadas", width = 70, editableChecker = FalseEditable.class, cellColor = CantidadAprobadaCellColor.class, numberFormatPattern = "#,##0")
	public BigDecimal getCantAprobada() {
		try {
			String cantAprobada = getCantAprobadaString();
			return StringUtils.isNotBlank(cantAprobada) ? new BigDecimal(cantAprobada) : null;
		} catch (Exception ex) {
			return null;
		}
	}
	// When the approved item has bonos, the first bono's approved quantity takes precedence over
	// the item's own quantity. If that bono's quantity is null, the result is "" and the item's
	// quantity is not used as a fallback.
	public String getCantAprobadaString() {
		if(itemConvenioAprobado != null && itemConvenioAprobado.getBonosItem() != null && !itemConvenioAprobado.getBonosItem().isEmpty()) {
			return coalesce(itemConvenioAprobado.getBonosItem().iterator().next().getCantidadAprobada());
		}
		return itemConvenioAprobado != null ? coalesce(itemConvenioAprobado.getCantidadAprobada()) : "";
	}
	
	@GridColumn(label = "Pcio. Pres.", toolTipText = "Precio presentado", width = 70, editableChecker = FalseEditable.class, numberFormatPattern = "#,##0.00")
	public BigDecimal getPrecioPresentado() {
		// The original base price is shown only after a validation answer exists, so before
		// validation this column matches the others and stays blank.
		return itemConvenioAprobado != null ? itemConvenioOriginal.getPrecioUnitarioBase() : null;
	}
	
	@GridColumn(label = "Pcio. Aprob.", toolTipText = "Precio aprobado", width = 70, editableChecker = FalseEditable.class, cellColor = PrecioAprobadoCellColor.class, numberFormatPattern = "#,##0.00")
	public BigDecimal getPrecioAprobado() {
		try {
			String precioAprobado = getPrecioAprobadoString();
			return StringUtils.isNotBlank(precioAprobado) ? new BigDecimal(precioAprobado) : null;
		} catch (Exception ex) {
			return null;
		}
	}
	public String getPrecioAprobadoString() {
		return itemConvenioAprobado != null ? coalesce(itemConvenioAprobado.getImporteUnitario()) : "";
	}
	
	@GridColumn(label = "% Cob.", toolTipText = "Porcentaje de Cobertura", width = 60, editableChecker = FalseEditable.class, numberFormatPattern = "#,##0.00")
	public BigDecimal getPorcCobertura() {
		try {
			String porcCobertura = getPorcCoberturaString();
			if(StringUtils.isBlank(porcCobertura)) {
				return null;
			}
			BigDecimal total = BigDecimal.ZERO;
			// The parts of the joined string are added together. For example, "80+10+5" gives 95.
			// A part that does not parse makes the whole value null.
			for(String parte : StringUtils.split(porcCobertura, '+')) {
				total = total.add(new BigDecimal(parte.trim()));
			}
			return total;
		} catch (Exception ex) {
			return null;
		}
	}
	// The main percentage comes first, followed by each non-blank additional-coverage percentage,
	// joined with "+". For example, 80 with coseguros of 10 and blank gives "80+10". A blank main
	// percentage with a coseguro of 20 gives "20".
	public String getPorcCoberturaString() {
		String porcCob = "";
		if(itemConvenioAprobado != null) {
			if(StringUtils.isNotBlank(itemConvenioAprobado.getPorcentajeCobertura())) {
				porcCob = coalesce(itemConvenioAprobado.getPorcentajeCobertura());
			}
			if(itemConvenioAprobado.getCoberturaAdicionalItem() != null) {
				for(CoseguroItem ci : itemConvenioAprobado.getCoberturaAdicionalItem()) {
					if(StringUtils.isNotBlank(ci.getPorcentajeCobertura())) {
						if(StringUtils.isNotBlank(porcCob)) {
							porcCob += "+";
						}
						porcCob += ci.getPorcentajeCobertura();
					}
				}
			}
		}
		return porcCob;
	}
	
	@GridColumn(label = "Cod. Aut.", toolTipText = "Código de Autorización", width = 110, editableChecker = FalseEditable.class)
	public String getCodAutorizacion() {
		return itemConvenioAprobado != null ? coalesce(itemConvenioAprobado.getCodAutorizacion()) : "";
	}
	
	// This maps null to "" so that the string columns never show the text "null".
	private String coalesce(final String value) {
		return value != null ? value : "";
	}
	
	@Override
	public String toString() {
		// The decimal columns print through BigDecimal.toString, except the presented price, which
		// goes through the application's decimal formatter. Null values are appended as the text
		// "null".
		return new StringBuilder("ValidationItemGridRow[")
				.append(COL_DESCRIPCION).append("=").append(getDescripcion()).append(", ")
				.append(COL_NRO_ITEM).append("=").append(getNroItem()).append(", ")
				.append(COL_COD_RTA).append("=").append(getCodRespuesta()).append(", ")
				.append(COL_MENSAJE_RTA).append("=").append(getMensajeRespuesta()).append(", ")
				.append(COL_CANT_SOLICITADA).append("=").append(getCantSolicitada()).append(", ")
				.append(COL_CANT_APROBADA).append("=").append(getCantAprobada()).append(", ")
				.append(COL_PRECIO_PRESENTADO).append("=").append(getPrecioPresentado() != null ? ApplicationConfigurationsFormatters.formatDecimal(getPrecioPresentado()) : null).append(", ") // No sé porque, lo recupera dos veces.
				.append(COL_PRECIO_APROBADO).append("=").append(getPrecioAprobado()).append(", ")
				.append(COL_PORC_COBERTURA).append("=").append(getPorcCobertura()).append(", ")
				.append(COL_COD_AUTORIZACION).append("=").append(getCodAutorizacion()).append("]")
				.toString();
	}

}
