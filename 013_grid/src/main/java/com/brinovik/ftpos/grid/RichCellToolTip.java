/*
 * Builds custom content for a row inside the given SWT parent composite.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.swt.widgets.Composite;

public interface RichCellToolTip<K> {

		void createContent(K row, Composite parent);
		
}
