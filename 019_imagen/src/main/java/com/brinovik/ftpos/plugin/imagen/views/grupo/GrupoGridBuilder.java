/*
 * Grid builder for group image rows. The constructor only passes the parent composite and row
 * class on to the shared imagen grid builder, and it may throw InvalidGridException.
 */
package com.brinovik.ftpos.plugin.imagen.views.grupo;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridBuilder;

import org.eclipse.swt.widgets.Composite;

public class GrupoGridBuilder extends
		AbstractImagenGridBuilder<GrupoImagenGridRow> {

	public GrupoGridBuilder(Composite parent,
			Class<GrupoImagenGridRow> gridClass) throws InvalidGridException {
		super(parent, gridClass);
	}

}
