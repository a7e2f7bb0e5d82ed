/*
 * CellColor fixed to Object rows that returns null for both background and foreground.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.swt.graphics.Color;

public class DefaultCellColor implements CellColor<Object> {

	@Override
	public Color getBackgroundColor(Object row) {
		return null;
	}

	@Override
	public Color getForegroundColor(Object row) {
		return null;
	}

}
