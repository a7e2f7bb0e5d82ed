/*
 * CellColor for any row type that returns null for both colors; a subclass may override either
 * method alone.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.swt.graphics.Color;

public class CellColorAdapter<K> implements CellColor<K> {

	@Override
	public Color getBackgroundColor(K row) {
		return null;
	}

	@Override
	public Color getForegroundColor(K row) {
		return null;
	}
	
}
