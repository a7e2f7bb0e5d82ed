/*
 * A grid builder for ItemAjusteInventarioGridRow rows that passes every call to
 * AbstractItemInventarioGridBuilder, narrowing getSelectedRow to the concrete row type.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemAjusteInventarioGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ItemAjusteInventarioGridBuilder extends AbstractItemInventarioGridBuilder<ItemAjusteInventarioGridRow> {
	
	public ItemAjusteInventarioGridBuilder(Composite parent, Class<ItemAjusteInventarioGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}
	
	@Override
	public AbstractItemInventarioGridRow addRow(AbstractItemInventarioGridRow newRow) {
		return super.addRow(newRow);
	}

	@Override
	public List<ItemAjusteInventarioGridRow> getRows() {
		return super.getRows();
	}

	@Override
	public ItemAjusteInventarioGridRow getSelectedRow() {
		// The cast throws ClassCastException if the selected row, added through the wider addRow
		// type, is another subclass; null passes unchanged.
		return (ItemAjusteInventarioGridRow) super.getSelectedRow();
	}
}
