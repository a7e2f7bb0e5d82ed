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

import java.util.Collection;

import org.eclipse.swt.graphics.Color;

/**
 * Fila que representa una línea de la receta en la grilla de matcheo
 */
@GridColumnOrder(order = { "nroLinea", "droga", "cantidadPrescripta", "codigoRecomendado", "celdaEstado" })
public class LineaConsultaMatcheoGridRow extends AbstractBasicSearchGridRow<Basic> {

	// Holds the items collection as passed, so later changes to that collection show up in
	// getEstado.
	private final Receta receta;
	private final LineaConsultaReceta linea;
	private final Collection<ItemReceta> itemsReceta;

	@SuppressWarnings("javadoc")
	public static class EstadoCellColor implements CellColor<LineaConsultaMatcheoGridRow> {
		@Override public Color getBackgroundColor(LineaConsultaMatcheoGridRow row) { return MatcheoPrescripcionColores.color(row.getEstado()); }
		@Override public Color getForegroundColor(LineaConsultaMatcheoGridRow row) { return null; }
	}

	@SuppressWarnings("javadoc")
	public static class EstadoToolTipText extends ToolTipTextAdapter<LineaConsultaMatcheoGridRow> {
		/**
		 * Uses the line description rather than the item one, although both rows share the same
		 * state values.
		 */
		@Override public String getText(LineaConsultaMatcheoGridRow row) { return MatcheoPrescripcionColores.descripcionDeLaLinea(row.getEstado()); }
	}

	/**
	 * Constructor
	 * @param receta receta completa
	 * @param linea línea de la receta representada por esta fila
	 * @param itemsReceta ítems de la receta en base a los cuales se construye esta fila
	 */
	public LineaConsultaMatcheoGridRow(Receta receta, LineaConsultaReceta linea, Collection<ItemReceta> itemsReceta) {
		this.receta = receta;
		this.linea = linea;
		this.itemsReceta = itemsReceta;
	}

	/**
	 * Indica la línea de la receta representada por esta fila
	 * @return línea de la receta
	 */
	public LineaConsultaReceta getLinea() {
		return linea;
	}

	/**
	 * Obtiene el estado de la línea en base al algoritmo de matcheo
	 * @return estado de la línea
	 */
	public EstadoMatcheo getEstado() {
		// Computed on every call from the line and the items, never cached, so the color and
		// tooltip follow new links after a refresh.
		return MatcheoPrescripcionHelper.estadoDeLaLinea(receta, linea, itemsReceta);
	}

	/**
	 * Indica si la línea no está vinculada, por lo tanto pendiente de selección
	 * @return {@code true} si está pendiente, o {@code false} en otro caso
	 */
	public boolean isPendiente() {
		return getEstado() == EstadoMatcheo.PENDIENTE ? true : false;
	}

	@GridColumn(label = "Línea", width = 70, hAlign=HorizontalAlignment.RIGHT, sortable= true)
	public String getNroLinea() {
		return linea.getNroLinea();
	}

	@GridColumn(label = "Droga prescripta", width = 320, sortable= true)
	public String getDroga() {
		// Null fields are shown as an empty string so the cell never receives null.
		return linea.getDroga() != null ? linea.getDroga() : "";
	}

	@GridColumn(label = "Cant. Prescripta", width = 120, hAlign=HorizontalAlignment.RIGHT)
	public String getCantidadPrescripta() {
		return linea.getCantidadPrescripta() != null ? linea.getCantidadPrescripta() : "";
	}

	@GridColumn(label = "Código recomendado", width = 150)
	public String getCodigoRecomendado() {
		return linea.getCodBarrasRecomendado() != null ? linea.getCodBarrasRecomendado() : "";
	}

	// The cell has no text. State is shown only through the background color and the tooltip.
	@GridColumn(label = " ", width = 40, cellColor=EstadoCellColor.class, cellToolTipText=EstadoToolTipText.class)
	public String getCeldaEstado() {
		return "";
	}

}
