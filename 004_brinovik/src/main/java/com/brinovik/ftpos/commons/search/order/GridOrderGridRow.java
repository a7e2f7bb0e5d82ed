/*
 * Grid row that pairs a description, shown in its single column, with a collection of column
 * names. Its id and display text are both null.
 */
package com.brinovik.ftpos.commons.search.order;

import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;

import java.util.Collection;

public class GridOrderGridRow extends AbstractGridRow {

	private final String descripcion;
	private final Collection<String> columnas;

	public GridOrderGridRow(String descripcion, Collection<String> columnas) {
		this.descripcion = descripcion;
		this.columnas = columnas;
	}

	@Override
	public Long getId() {
		return null;
	}

	@GridColumn(label = "Orden", width = 250)
	public String getDescripcion() {
		return this.descripcion;
	}

	@Override
	public String getDisplayText() {
		return null;
	}

	/**
	 * Returns the same collection that was handed to the constructor, not a copy.
	 */
	public Collection<String> getColumnas() {
		return columnas;
	}

}
