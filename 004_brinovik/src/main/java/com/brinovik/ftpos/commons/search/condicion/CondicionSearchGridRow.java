/*
 * Grid row for one condition. It holds the condition in its own field rather than as a base
 * entity, and has a single Nombre column that also serves as the display text.
 */
package com.brinovik.ftpos.commons.search.condicion;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.condicion.modelo.Condicion;

public class CondicionSearchGridRow extends AbstractBasicSearchGridRow<Basic>

{
	/**
	 * Package-private and set only in the constructor; every getter reads it.
	 */
	Condicion condicion;

	public Condicion getCondicion() {
		return condicion;
	}

	public CondicionSearchGridRow(Condicion condicion){
		this.condicion = condicion;
	}

	@GridColumn(label = "Nombre", width = 250)
	public String getNombre() {
		return condicion.getNombre();
	}

	@Override
	public String getDisplayText() {
		return condicion.getNombre();
	}
	}
