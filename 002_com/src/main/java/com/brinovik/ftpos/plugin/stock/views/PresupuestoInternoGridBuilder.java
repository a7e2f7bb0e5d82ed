/*
 * Builds the grid for internal budget rows, fixing the row type to PresupuestoInternoGridRow. Each
 * override only returns the AbstractInventarioGridBuilder result unchanged, so row handling is
 * exactly the superclass's.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.PresupuestoInternoGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class PresupuestoInternoGridBuilder extends AbstractInventarioGridBuilder<PresupuestoInternoGridRow> {

	public PresupuestoInternoGridBuilder(final Composite parent, final Class<PresupuestoInternoGridRow> gridClass)
			throws InvalidGridException {
		super(parent, gridClass);
	}

	@Override
	public AbstractInventarioGridRow addRow(final AbstractInventarioGridRow row) {
		return super.addRow(row);
	}

	@Override
	public List<PresupuestoInternoGridRow> getRows() {
		return super.getRows();
	}
	
	@Override
	public AbstractInventarioGridRow getSelectedRow() {
		return super.getSelectedRow();
	}

}
