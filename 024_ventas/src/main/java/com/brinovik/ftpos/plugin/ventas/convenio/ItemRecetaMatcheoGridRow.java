package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumn.HorizontalAlignment;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.LineaConsultaReceta;
import com.brinovik.ftpos.valores.receta.modelo.MatcheoPrescripcionHelper;
import com.brinovik.ftpos.valores.receta.modelo.MatcheoPrescripcionHelper.EstadoMatcheo;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaHelper;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

/**
 * Fila que representa un item de la receta en la grilla de matcheo
 */
@GridColumnOrder(order = { "nombreProducto", "cantidad", "nroLinea", "cantidadPrescripta", "droga", "codigoRecomendado", "celdaEstado" })
public class ItemRecetaMatcheoGridRow extends AbstractBasicSearchGridRow<Basic> {

	// Nothing is cached. State and the linked-line columns are recomputed from receta and
	// itemReceta on every call, so they follow changes made by vincularCon.
	private final Receta receta;
	private final ItemReceta itemReceta;

	@SuppressWarnings("javadoc")
	public static class EstadoCellColor implements CellColor<ItemRecetaMatcheoGridRow> {
		@Override public Color getBackgroundColor(ItemRecetaMatcheoGridRow row) { return MatcheoPrescripcionColores.color(row.getEstado()); }
		@Override public Color getForegroundColor(ItemRecetaMatcheoGridRow row) { return null; }
	}

	@SuppressWarnings("javadoc")
	public static class EstadoToolTipText extends ToolTipTextAdapter<ItemRecetaMatcheoGridRow> {
		@Override public String getText(ItemRecetaMatcheoGridRow row) { return MatcheoPrescripcionColores.descripcionDelItem(row.getEstado()); }
	}

	/**
	 * Constructor
	 * @param receta receta completa
	 * @param itemReceta ítem de la receta representado por esta fila
	 */
	public ItemRecetaMatcheoGridRow(Receta receta, ItemReceta itemReceta) {
		this.receta = receta;
		this.itemReceta = itemReceta;
	}

	/**
	 * Indica el ítem de la receta representado por esta fila
	 * @return item de la receta
	 */
	public ItemReceta getItemReceta() {
		return itemReceta;
	}

	/**
	 * Obtiene la línea de la receta vinculada al ítem
	 * @return línea de la receta, o {@code null} si no está vinculado o si la receta no fue cargada
	 */
	public LineaConsultaReceta getLineaVinculada() {
		// Looked up on every call by the item's line number. Each column that uses it shows an
		// empty string when no line is found.
		return RecetaHelper.buscarLineaConsulta(receta, itemReceta.getNroLineaConsulta());
	}

	/**
	 * Obtiene el estado del item en base al algoritmo de matcheo
	 * @return estado del item
	 */
	public EstadoMatcheo getEstado() {
		return MatcheoPrescripcionHelper.estadoDelItem(receta, itemReceta);
	}

	/**
	 * Indica si el ítem no está vinculado, por lo tanto pendiente de selección
	 * @return {@code true} si está pendiente, o {@code false} en otro caso
	 */
	public boolean isPendiente() {
		return getEstado() == EstadoMatcheo.PENDIENTE ? true : false;
	}

	/**
	 * Vincula el ítem con la línea de la receta indicada
	 * @param linea línea de la receta a vincular
	 */
	public void vincularCon(LineaConsultaReceta linea) {
		// The link is written onto the item itself. getEstado and the linked-line columns of this
		// row read it from there.
		MatcheoPrescripcionHelper.vincular(itemReceta, linea);
	}

	@GridColumn(label = "Producto", width = 320, sortable= true)
	public String getNombreProducto() {
		// With no product, the cell is empty. The description is preferred, and the name is used
		// when the description is null or empty.
		if (itemReceta.getProducto() == null) return "";
		String descripcion = itemReceta.getProducto().getDescripcion();
		return descripcion != null && ! descripcion.isEmpty() ? descripcion : itemReceta.getProducto().getNombre();
	}

	@GridColumn(label = "Cantidad", width = 90, hAlign=HorizontalAlignment.RIGHT, numberFormatPattern="#,##0")
	public BigDecimal getCantidad() {
		return itemReceta.getCantidad();
	}

	@GridColumn(label = "Línea", width = 70, hAlign=HorizontalAlignment.RIGHT)
	public String getNroLinea() {
		return itemReceta.getNroLineaConsulta();
	}

	@GridColumn(label = "Cant. Prescripta", width = 120, hAlign=HorizontalAlignment.RIGHT)
	public String getCantidadPrescripta() {
		// Each linked-line column repeats the lookup rather than sharing one result.
		LineaConsultaReceta linea = getLineaVinculada();
		return linea != null && linea.getCantidadPrescripta() != null ? linea.getCantidadPrescripta() : "";
	}

	@GridColumn(label = "Droga prescripta", width = 300, sortable= true)
	public String getDroga() {
		LineaConsultaReceta linea = getLineaVinculada();
		return linea != null && linea.getDroga() != null ? linea.getDroga() : "";
	}

	@GridColumn(label = "Código recomendado", width = 150)
	public String getCodigoRecomendado() {
		LineaConsultaReceta linea = getLineaVinculada();
		return linea != null && linea.getCodBarrasRecomendado() != null ? linea.getCodBarrasRecomendado() : "";
	}

	// The cell has no text. State is shown only through the background color and the tooltip.
	@GridColumn(label = " ", width = 40, cellColor=EstadoCellColor.class, cellToolTipText=EstadoToolTipText.class)
	public String getCeldaEstado() {
		return "";
	}

}
