/*
 * Base for the inventory grid builders: the type parameter limits which row class a subclass may
 * pass to the constructor, while the inherited builder itself is typed on
 * AbstractInventarioGridRow.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractInventarioGridBuilder<GridRow extends AbstractInventarioGridRow> extends GridAnnotatedBuilder< AbstractInventarioGridRow > {

	public AbstractInventarioGridBuilder(Composite parent, Class< GridRow > gridRowClass) throws InvalidGridException {

        super(parent, gridRowClass);
	}

}
