/*
 * Callback that receives a grid row of type K and a mouse event.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.swt.events.MouseEvent;

public interface IButtonClick<K> {

	void run(K row, MouseEvent event);

}
