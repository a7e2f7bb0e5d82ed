/*
 * Base styled cell label provider whose subclasses must report a column count; cell rendering is
 * left to StyledCellLabelProvider.
 */
package com.brinovik.ftpos.commons.search.proveedor;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public abstract class GlazedStyledLabelProvider extends StyledCellLabelProvider {

	protected abstract int getColumnCount();

	@Override
	public void update(ViewerCell cell) {
		cell.getColumnIndex();
		getColumnCount();
		super.update(cell);
	}
}
