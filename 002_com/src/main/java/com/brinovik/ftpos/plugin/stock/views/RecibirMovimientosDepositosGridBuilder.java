/*
 * Builds the grid for receiving depot movement rows, fixing the row type to
 * RecibirMovimientosDepositosGridRow. Each override only returns the AbstractInventarioGridBuilder
 * result unchanged, so adding, listing and selecting rows work exactly as in the superclass.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.RecibirMovimientosDepositosGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class RecibirMovimientosDepositosGridBuilder extends AbstractInventarioGridBuilder<RecibirMovimientosDepositosGridRow> {

	public RecibirMovimientosDepositosGridBuilder(final Composite parent, final Class<RecibirMovimientosDepositosGridRow> gridClass)
			throws InvalidGridException {
		super(parent, gridClass);
	}

	@Override
	public AbstractInventarioGridRow addRow(final AbstractInventarioGridRow row) {
		return super.addRow(row);
	}

	@Override
	public List<RecibirMovimientosDepositosGridRow> getRows() {
		return super.getRows();
	}
	
	@Override
	public AbstractInventarioGridRow getSelectedRow() {
		return super.getSelectedRow();
	}

}
