/*
 * A grid builder for ItemPresupuestoInternoGridRow rows that passes every call to
 * AbstractItemInventarioGridBuilder, narrowing getSelectedRow to the concrete row type.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemPresupuestoInternoGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ItemPresupuestoInternoGridBuilder extends AbstractItemInventarioGridBuilder<ItemPresupuestoInternoGridRow>{

	public ItemPresupuestoInternoGridBuilder(Composite parent, Class<ItemPresupuestoInternoGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}

	@Override
	public AbstractItemInventarioGridRow addRow(AbstractItemInventarioGridRow newRow) {
		return super.addRow(newRow);
	}

	@Override
	public List<ItemPresupuestoInternoGridRow> getRows() {
		return super.getRows();
	}

	@Override
	public ItemPresupuestoInternoGridRow getSelectedRow() {
		// The cast throws ClassCastException if the selected row is another
		// AbstractItemInventarioGridRow subclass, which addRow allows; null passes unchanged.
		return (ItemPresupuestoInternoGridRow) super.getSelectedRow();
	}
}
