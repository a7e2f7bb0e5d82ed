package com.brinovik.ftpos.grid;

import org.eclipse.swt.graphics.Color;

/**
 * Per-row background and foreground colors, chosen from the row object.
 */
public interface CellColor<K> {
	
	/**
	 * Obtiene el color de la fila en el datagrid
	 */
	Color getBackgroundColor(K row);
	
	/**
	 * Obtiene el color de la fuente en la fila del datagrid
	 */
	Color getForegroundColor(K row);
}
