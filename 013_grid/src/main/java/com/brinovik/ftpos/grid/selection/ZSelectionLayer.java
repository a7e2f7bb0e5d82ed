package com.brinovik.ftpos.grid.selection;

import com.brinovik.ftpos.grid.model.ZTableStyle;
import com.brinovik.ftpos.grid.selection.config.ZDefaultSelectionLayerConfiguration;

import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.search.command.SearchGridCellsCommandHandler;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

/**
 * Selection layer configured with the grid's selection style, key bindings (including the extra
 * keys that move the selection right or down), move handler and the search that its bindings open.
 */
public class ZSelectionLayer extends SelectionLayer {

	public ZSelectionLayer(IUniqueIndexLayer underlyingLayer, ZTableStyle tableStyle, int[] moveRightKeys,
			int[] moveDownKeys) {
		super(underlyingLayer, false);
		addConfiguration(new ZDefaultSelectionLayerConfiguration(tableStyle, moveRightKeys, moveDownKeys));
		registerCommandHandler(new SearchGridCellsCommandHandler(this));
	}

}
