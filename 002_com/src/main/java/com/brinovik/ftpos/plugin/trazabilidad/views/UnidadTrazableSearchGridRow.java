/*
 * Grid row wrapping one UnidadTrazable for the search dialog, showing its gtin, serie, lote and
 * vencimiento values and sorting by GTIN.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.util.Calendar;

/**
 * The names correspond to the getters below, gtin for getGtin and so on, and give the order of the
 * four columns.
 */
@GridColumnOrder(order={"gtin","serie","lote","vencimiento"})
public class UnidadTrazableSearchGridRow extends AbstractBasicSearchGridRow<UnidadTrazable> implements Comparable<UnidadTrazableSearchGridRow> {
	
	private final UnidadTrazable unidadTrazable;
	
	public UnidadTrazableSearchGridRow(UnidadTrazable unidadTrazable) {
		this.unidadTrazable = unidadTrazable;
	}
	
	public UnidadTrazable getUnidadTrazable() {
		return unidadTrazable;
	}

	// Each column getter reads straight from the wrapped unit at call time, and all four columns
	// use FalseEditable as their editable checker.
	@GridColumn (label = "GTIN", width = 200, wrapText = false, sortable = true, editableChecker = FalseEditable.class)
	public String getGtin() {
		return unidadTrazable.getGtin();
	}
	
	@GridColumn (label = "Serie", width = 150, wrapText = false, sortable = true, editableChecker = FalseEditable.class)
	public String getSerie() {
		return unidadTrazable.getSerie();
	}	
	
	@GridColumn (label = "Lote", width = 150, wrapText = false, sortable = true, editableChecker = FalseEditable.class)
	public String getLote() {
		return unidadTrazable.getLote();
	}	
	
	@GridColumn (label = "Fecha Vencimiento", width = 150, wrapText = false, sortable = true, editableChecker = FalseEditable.class)
	public Calendar getVencimiento() {
		return unidadTrazable.getVencimiento();
	}	
	
	@Override
	public int compareTo(UnidadTrazableSearchGridRow o) {
		// Compares GTINs with String.compareTo, so ordering is lexicographic: for example "0779"
		// sorts before "779". A null GTIN on this row throws NullPointerException.
		return unidadTrazable.getGtin().compareTo(o.getGtin());
	}
	
	@Override
	public String getDisplayText() {
		// The text shown for a chosen row is whatever UnidadTrazable.toString returns.
		return unidadTrazable.toString();
	}
}
