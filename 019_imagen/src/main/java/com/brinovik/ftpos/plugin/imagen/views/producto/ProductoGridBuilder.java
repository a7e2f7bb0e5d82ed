/*
 * Grid builder for product image rows; it adds nothing of its own and hands the parent composite
 * and row class straight to the shared image grid builder.
 */
package com.brinovik.ftpos.plugin.imagen.views.producto;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.imagen.views.AbstractImagenGridBuilder;

import org.eclipse.swt.widgets.Composite;

public class ProductoGridBuilder extends AbstractImagenGridBuilder<ProductoImagenGridRow> {

	public ProductoGridBuilder(Composite parent, Class<ProductoImagenGridRow> gridClass) throws InvalidGridException {
		super(parent, gridClass);
	}
}
