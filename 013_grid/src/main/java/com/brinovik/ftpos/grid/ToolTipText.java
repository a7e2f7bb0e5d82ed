/*
 * Supplies tooltip text for a row of type K and a font.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.swt.graphics.Font;

public interface ToolTipText<K> {

	String getText(K row);
	
	Font getFont();
	
}
