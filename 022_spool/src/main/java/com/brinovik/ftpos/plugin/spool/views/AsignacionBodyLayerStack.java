package com.brinovik.ftpos.plugin.spool.views;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

/**
 * Body of the assignment grid: the data layer, the selection layer the column header follows,
 * and the viewport.
 */
public class AsignacionBodyLayerStack extends AbstractLayerTransform {

	private final SelectionLayer selectionLayer;

	public AsignacionBodyLayerStack(IDataProvider dataProvider) {
		selectionLayer = new SelectionLayer(new DataLayer(dataProvider));
		setUnderlyingLayer(new ViewportLayer(selectionLayer));
	}

	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}
}
