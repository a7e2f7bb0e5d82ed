/*
 * A grid builder for ItemInventarioGridRow rows that passes calls to
 * AbstractItemInventarioGridBuilder, narrowing getLastRow but leaving getSelectedRow at the
 * abstract type.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemInventarioGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ItemInventarioGridBuilder extends AbstractItemInventarioGridBuilder<ItemInventarioGridRow>{

	public ItemInventarioGridBuilder(Composite parent, Class<ItemInventarioGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}

	@Override
	public AbstractItemInventarioGridRow addRow(AbstractItemInventarioGridRow newRow) {
		return super.addRow(newRow);
	}

	@Override
	public List<ItemInventarioGridRow> getRows() {
		return super.getRows();
	}

	@Override
	public AbstractItemInventarioGridRow getSelectedRow() {
		return super.getSelectedRow();
	}
	
	@Override
	public ItemInventarioGridRow getLastRow() {
		// addRow accepts any AbstractItemInventarioGridRow, so this cast throws ClassCastException
		// when the last row is another subclass; null passes unchanged.
		return (ItemInventarioGridRow) super.getLastRow();
	}
}
