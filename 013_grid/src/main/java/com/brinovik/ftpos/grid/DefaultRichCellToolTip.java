/*
 * RichCellToolTip for any row whose createContent leaves the composite untouched.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.swt.widgets.Composite;

public class DefaultRichCellToolTip implements RichCellToolTip<Object> {

	@Override
	public void createContent(Object row, Composite composite) {
		//Do nothing
	}

}
