/*
 * Base for the item inventory grid builders: the constructor accepts only a row class extending
 * AbstractItemInventarioGridRow, and the inherited builder is typed on that common row base rather
 * than on the subclass row.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractItemInventarioGridBuilder<GridRow extends AbstractItemInventarioGridRow> extends GridAnnotatedBuilder< AbstractItemInventarioGridRow > {

	public AbstractItemInventarioGridBuilder(Composite parent, Class< GridRow> gridRowClass) throws InvalidGridException {

        super(parent, gridRowClass);
	}

}
