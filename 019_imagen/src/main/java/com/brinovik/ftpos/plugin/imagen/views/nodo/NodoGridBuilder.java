/*
 * Grid builder for node image rows. The constructor only passes the parent composite and row class
 * on to the shared imagen grid builder, and it may throw InvalidGridException.
 */
package com.brinovik.ftpos.plugin.imagen.views.nodo;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridBuilder;

import org.eclipse.swt.widgets.Composite;

public class NodoGridBuilder extends AbstractImagenGridBuilder<NodoImagenGridRow> {

	public NodoGridBuilder(Composite parent, Class<NodoImagenGridRow> gridClass)
			throws InvalidGridException {
		super(parent, gridClass);
	}

}
