/*
 * A grid builder for ItemRecibirMovimientosDepositosGridRow rows whose constructor and methods
 * pass to AbstractItemInventarioGridBuilder, narrowing getSelectedRow to the concrete row type.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemRecibirMovimientosDepositosGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ItemRecibirMovimientosDepositosGridBuilder extends AbstractItemInventarioGridBuilder<ItemRecibirMovimientosDepositosGridRow> {
	
	public ItemRecibirMovimientosDepositosGridBuilder(Composite parent, Class<ItemRecibirMovimientosDepositosGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}

	@Override
	public AbstractItemInventarioGridRow addRow(AbstractItemInventarioGridRow newRow) {
		return super.addRow(newRow);
	}

	@Override
	public List<ItemRecibirMovimientosDepositosGridRow> getRows() {
		return super.getRows();
	}

	@Override
	public ItemRecibirMovimientosDepositosGridRow getSelectedRow() {
		// addRow takes any AbstractItemInventarioGridRow, so the selected row must be this
		// concrete subclass or the cast throws ClassCastException; null passes unchanged.
		return (ItemRecibirMovimientosDepositosGridRow) super.getSelectedRow();
	}
}
