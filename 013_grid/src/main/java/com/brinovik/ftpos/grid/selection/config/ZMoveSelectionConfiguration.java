/*
 * Attaches ZMoveCellSelectionCommandHandler to a ZSelectionLayer when the layer is configured.
 */
package com.brinovik.ftpos.grid.selection.config;

import com.brinovik.ftpos.grid.selection.ZMoveCellSelectionCommandHandler;
import com.brinovik.ftpos.grid.selection.ZSelectionLayer;

import org.eclipse.nebula.widgets.nattable.config.AbstractLayerConfiguration;

/**
 * Simply register a {@link ZMoveCellSelectionCommandHandler} against the SelectionLayer
 *
 */
public class ZMoveSelectionConfiguration extends AbstractLayerConfiguration<ZSelectionLayer> {

	@Override
	public void configureTypedLayer(ZSelectionLayer selectionLayer) {
		// The handler is built around the same layer it is registered on.
		selectionLayer.registerCommandHandler(new ZMoveCellSelectionCommandHandler(selectionLayer));
	}
}
