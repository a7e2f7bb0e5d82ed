package com.brinovik.ftpos.grid.edit;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.EditController;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.widgets.Composite;

/**
 * Opens the cell editor registered for a cell, inline or in a dialog as its configuration says.
 */
public class ZInlineCellEditController {

	public static void editCell(ILayerCell cell, Composite parent, Object initialCanonicalValue,
			IConfigRegistry configRegistry) {
		EditController.editCell(cell, parent, initialCanonicalValue, configRegistry);
	}

}
