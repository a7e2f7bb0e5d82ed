/*
 * Builds a NatTable row header over a body layer stack. Header labels come from the body's data
 * provider, and sizes come from the table style. The header is tied to the body and to its
 * selection layer, so header rows follow body rows and show the selection. The constructor does
 * all the wiring, after which this transform delegates to the row header layer.
 */
package com.brinovik.ftpos.grid.layers;

import com.brinovik.ftpos.grid.configuration.ZRowHeaderConfiguration;
import com.brinovik.ftpos.grid.model.ZTableModel;
import com.brinovik.ftpos.grid.model.ZTableRow;
import com.brinovik.ftpos.grid.model.ZTableStyle;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;

public class ZRowHeaderLayerStack<T extends ZTableRow> extends AbstractLayerTransform {

	private final DefaultRowHeaderDataProvider dataProvider;

	public ZRowHeaderLayerStack(ZBodyLayerStack<T> bodyLayer, ZTableModel tableModel) {

		ZTableStyle tableStyle = tableModel.getTableStyle();

		// The header data provider wraps the body provider, so the header has as many rows as the
		// body data and labels each one with a row number.
		dataProvider = new DefaultRowHeaderDataProvider(bodyLayer.getDataProvider());

		DataLayer rowHeaderDataLayer = new DataLayer(dataProvider, tableStyle.rowHeaderWidth, tableStyle.defaultRowHeight );
		rowHeaderDataLayer.setDefaultColumnWidth(tableModel.getTableStyle().rowHeaderWidth);

		// Passing the body layer and its selection layer lets the header map its rows to body row
		// positions and reflect which rows are selected.
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, bodyLayer, bodyLayer.getSelectionLayer());
		setUnderlyingLayer(rowHeaderLayer);

		// Header cell styling is drawn from the same table style that supplied the widths and
		// heights above.
		rowHeaderLayer.addConfiguration(new ZRowHeaderConfiguration(tableStyle));
	}

	public IDataProvider getDataProvider() {
		return dataProvider;
	}

}
