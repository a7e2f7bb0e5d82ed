/*
 * Grid builder for received deposit-movement rows that adds no behaviour of its own: the
 * constructor and the three overrides pass straight through to AbstractInventarioGridBuilder.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.RecibirMovimientosDepositosGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class RecibirMovimientosDepositosGridBuilder2 extends AbstractInventarioGridBuilder<RecibirMovimientosDepositosGridRow> {

	public RecibirMovimientosDepositosGridBuilder2(Composite parent, Class<RecibirMovimientosDepositosGridRow> gridClass)
			throws InvalidGridException {
		super(parent, gridClass);
	}
	
	/**
	 * addRow and getSelectedRow keep the abstract row type, while getRows returns the builder's
	 * typed list of RecibirMovimientosDepositosGridRow.
	 */
	@Override
	public AbstractInventarioGridRow addRow(AbstractInventarioGridRow newRow) {
		return super.addRow(newRow);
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
