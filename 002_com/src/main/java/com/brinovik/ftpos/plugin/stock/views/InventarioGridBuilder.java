/*
 * A grid builder for InventarioGridRow rows. The constructor and the add, rows and selection
 * methods pass straight to AbstractInventarioGridBuilder, and getLastRow narrows its result to the
 * concrete row type.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.InventarioGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class InventarioGridBuilder extends AbstractInventarioGridBuilder<InventarioGridRow>{
	
	public InventarioGridBuilder(Composite parent, Class<InventarioGridRow> gridRowClass)throws InvalidGridException {
		super(parent, gridRowClass);
	}

	@Override
	public AbstractInventarioGridRow addRow(AbstractInventarioGridRow newRow) {
		return super.addRow(newRow);
	}

	@Override
	public List<InventarioGridRow> getRows() {
		return super.getRows();
	}

	@Override
	public AbstractInventarioGridRow getSelectedRow() {
		return super.getSelectedRow();
	}
	
	@Override
	public InventarioGridRow getLastRow() {
		// addRow accepts any AbstractInventarioGridRow, so this cast throws ClassCastException if
		// the last row is another subclass; a null passes through unchanged.
		return (InventarioGridRow) super.getLastRow();
	}
}
