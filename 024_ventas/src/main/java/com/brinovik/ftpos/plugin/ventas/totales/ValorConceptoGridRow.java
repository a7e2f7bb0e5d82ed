/*
 * Presents each ValorConcepto as a two-column grid row, showing the concept name and then the
 * amount, in the order fixed by the GridColumnOrder annotation. getRows wraps a list of
 * ValorConcepto into rows, one row per value. Each column getter reads through the wrapped value.
 * ConceptoCellColor colors both columns: it takes the background from getRowColor, which
 * subclasses can override, and grays the foreground when the concept's sub-type is hidden.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order={
		ValorConceptoGridRow.COL_CONCEPTO,
		ValorConceptoGridRow.COL_MONTO
})
public class ValorConceptoGridRow implements DefaultFTPosConfiguredGridRow{

	// Each key matches a getter's property name, so "concepto" pairs with getConcepto and "monto"
	// with getMonto.
	public static final String COL_CONCEPTO = "concepto";
	public static final String COL_MONTO = "monto";
	
	public static class ConceptoCellColor extends CellColorAdapter<ValorConceptoGridRow> {

		@Override
		public Color getBackgroundColor(ValorConceptoGridRow element) {
			return element.getRowColor();
		}

		@Override
		public Color getForegroundColor(ValorConceptoGridRow element) {
			// Returns null when the row is visible.
			return !element.isVisible()?GUIHelper.COLOR_TITLE_INACTIVE_FOREGROUND:null;
		}
		
	}

	protected ValorConcepto valorConcepto;
	
	public ValorConceptoGridRow(){
	}
	
	public ValorConceptoGridRow(ValorConcepto valorConcepto) {
		super();
		this.valorConcepto = valorConcepto;
	}

	public static void setModel(OperacionModel model){ //Ver posible uso para ocultar visibilidades de columnas
	}
	
	public ValorConcepto getValorConcepto(){
		return this.valorConcepto;
	}
	
	@GridColumn(label = "@@concepto", width = 250, cellColor=ConceptoCellColor.class)
	public String getConcepto(){
		return valorConcepto.getSubTipoValorCpto().getNombre();
	}
	
	@GridColumn(label = "@@Monto", width = 80, editableChecker=FalseEditable.class, cellColor=ConceptoCellColor.class)
	public BigDecimal getMonto(){
		return valorConcepto.getMonto();
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}
	
	// Returns null here, so subclasses supply any background color.
	protected Color getRowColor(){
		return null;
	}
	
	// A row with no ValorConcepto counts as visible. Otherwise it is hidden only when both flags
	// are false, so getVisible false with getVisiblePos true still shows normally.
	private boolean isVisible(){
		if (valorConcepto == null)
			return true;
		SubTipoValorCpto svc = valorConcepto.getSubTipoValorCpto();
		if (!svc.getVisible() && !svc.getVisiblePos())
			return false;
		return true;
	}
	
	// Keeps the input order and sizes the list to the input, so an empty input gives an empty
	// list.
	public static List<ValorConceptoGridRow> getRows(List<ValorConcepto> valoresConcepto){
		List<ValorConceptoGridRow> ret = new ArrayList<>(valoresConcepto.size());
		for (ValorConcepto vc : valoresConcepto)
			ret.add(new ValorConceptoGridRow(vc));
		return ret;
	}
	
}
