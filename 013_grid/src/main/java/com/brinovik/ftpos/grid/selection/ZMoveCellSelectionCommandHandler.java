package com.brinovik.ftpos.grid.selection;

import org.eclipse.nebula.widgets.nattable.selection.MoveCellSelectionCommandHandler;

/**
 * Moves the selected cell of a ZSelectionLayer one step, or to the edge, in the command's
 * direction.
 */
public class ZMoveCellSelectionCommandHandler extends MoveCellSelectionCommandHandler {

	public ZMoveCellSelectionCommandHandler(ZSelectionLayer selectionLayer) {
		super(selectionLayer);
	}

}
