/*
 * Supplies a tooltip that has no text for any row and uses the grid's default font.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.swt.graphics.Font;

public class DefaultToolTipText implements ToolTipText<Object> {

	@Override
	public String getText(Object row) {
		return null;
	}

	@Override
	public Font getFont() {
		return GridBuilderDefaults.DEFAULT_FONT;
	}

}
