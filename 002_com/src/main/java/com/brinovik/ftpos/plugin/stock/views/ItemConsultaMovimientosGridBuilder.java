/*
 * A grid builder for ItemConsultaMovimientosGridRow rows that passes every call to
 * AbstractItemInventarioGridBuilder, narrowing only getSelectedRow's return type.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemConsultaMovimientosGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ItemConsultaMovimientosGridBuilder extends AbstractItemInventarioGridBuilder<ItemConsultaMovimientosGridRow>  {

	public ItemConsultaMovimientosGridBuilder(Composite parent, Class<ItemConsultaMovimientosGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}

	@Override
	public AbstractItemInventarioGridRow addRow(AbstractItemInventarioGridRow newRow) {
		return super.addRow(newRow);
	}

	@Override
	public List<ItemConsultaMovimientosGridRow> getRows() {
		return super.getRows();
	}

	@Override
	public ItemConsultaMovimientosGridRow getSelectedRow() {
		// Since addRow accepts any AbstractItemInventarioGridRow, this cast fails with
		// ClassCastException for a selected row of another subclass; null passes unchanged.
		return (ItemConsultaMovimientosGridRow) super.getSelectedRow();
	}
}
