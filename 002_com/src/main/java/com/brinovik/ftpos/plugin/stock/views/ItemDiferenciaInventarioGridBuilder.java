/*
 * A grid builder for ItemDiferenciaInventarioGridRow rows whose constructor and methods pass
 * straight to AbstractItemInventarioGridBuilder with no casts.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemDiferenciaInventarioGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ItemDiferenciaInventarioGridBuilder extends AbstractItemInventarioGridBuilder<ItemDiferenciaInventarioGridRow>{

	public ItemDiferenciaInventarioGridBuilder(Composite parent, Class<ItemDiferenciaInventarioGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}

	@Override
	public AbstractItemInventarioGridRow addRow(AbstractItemInventarioGridRow newRow) {
		return super.addRow(newRow);
	}

	@Override
	public List<ItemDiferenciaInventarioGridRow> getRows() {
		return super.getRows();
	}

	@Override
	public AbstractItemInventarioGridRow getSelectedRow() {
		// Returns the abstract row type, unlike sibling builders that cast, so callers must cast
		// it themselves to reach ItemDiferenciaInventarioGridRow members.
		return super.getSelectedRow();
	}
}
