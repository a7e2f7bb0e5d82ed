/*
 * Default tooltip provider that returns null text for every row, along with the grid builder's
 * default font.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.swt.graphics.Font;

public class ToolTipTextAdapter<T> implements ToolTipText<T> {

	@Override
	public String getText(T row) {
		return null;
	}

	@Override
	public Font getFont() {
		return GridBuilderDefaults.DEFAULT_FONT;
	}

}
