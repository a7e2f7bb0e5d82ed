/*
 * Base table label provider that shows no image in any column; subclasses supply the column text
 * and the column count.
 */
package com.brinovik.ftpos.commons.search.proveedor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public abstract class GlazedLabelProvider implements ITableLabelProvider {

	protected abstract int getColumnCount();

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
