/*
 * Builds the column header over the body stack. A header DataLayer shows each column's display
 * name, and a ColumnHeaderLayer, styled from ZTableStyle, stays aligned with the body and its
 * selection. On top, a ZSortHeaderLayer drives a GlazedListsSortModel on the body's sorted list.
 * Comparators go into the given config registry, keyed on header labels that the sort model reads
 * from this same header data layer.
 */
package com.brinovik.ftpos.grid.layers;

import com.brinovik.ftpos.grid.model.ZTableColumn;
import com.brinovik.ftpos.grid.model.ZTableModel;
import com.brinovik.ftpos.grid.model.ZTableRow;
import com.brinovik.ftpos.grid.model.ZTableStyle;
import com.brinovik.ftpos.grid.sort.ZSortHeaderLayer;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.NullComparator;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsSortModel;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultColumnHeaderStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.sort.SortConfigAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

/**
 * Column header of the grid: the column labels, styled from the table style, over a sort header
 * that sorts the body's sorted list. A column that is not sortable gets a null comparator.
 */
public class ZColumnHeaderLayerStack<T extends ZTableRow> extends AbstractLayerTransform {

	/**
	 * Differs from the body's prefix, so a setting registered for a header label does not reach
	 * body cells.
	 */
	public static final String COLUMN_LABEL_PREFIX = "columnHeaderLabel_";

	private final IDataProvider dataProvider;

	public ZColumnHeaderLayerStack(ZTableModel tableModel, ZBodyLayerStack<T> bodyLayer, IConfigRegistry configRegistry) {
		final ZTableStyle tableStyle = tableModel.getTableStyle();
		// Header text is looked up by property name, so column i shows the display name of the
		// column named at index i.
		dataProvider = new DefaultColumnHeaderDataProvider(tableModel.getPropertyNames(), tableModel.getColumnLabels());
		DataLayer dataLayer = new DataLayer(dataProvider, tableStyle.defaultColumnWidth, tableStyle.columnHeaderHeight);

		ColumnOverrideLabelAccumulator labelAccumulator = new ColumnOverrideLabelAccumulator(dataLayer);
		for (ZTableColumn column : tableModel.getColumns()) {
			String label = COLUMN_LABEL_PREFIX + column.index;
			labelAccumulator.registerColumnOverrides(column.index, label);
			// A NullComparator under this label marks the column as not sortable for the
			// GlazedLists sort model.
			if (!column.isSortable) {
				configRegistry.registerConfigAttribute(SortConfigAttributes.SORT_COMPARATOR, new NullComparator(),
						DisplayMode.NORMAL, label);
			}
		}
		dataLayer.setConfigLabelAccumulator(labelAccumulator);

		// false skips the default header configuration, so the style added next is the only one.
		// The selection layer lets headers of selected columns show as selected.
		ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(dataLayer, bodyLayer, bodyLayer.getSelectionLayer(), false);
		columnHeaderLayer.addConfiguration(new DefaultColumnHeaderStyleConfiguration() {
			{
				font = tableStyle.columnHeaderFont;
				bgColor = tableStyle.columnHeaderBGColor;
				fgColor = tableStyle.columnHeaderFGColor;
				hAlign = tableStyle.columnHeaderHAlign;
				vAlign = tableStyle.columnHeaderVAlign;
			}
		});

		// The sort model uses dataLayer as its column label source, which is how it finds the
		// comparators registered above.
		setUnderlyingLayer(new ZSortHeaderLayer<T>(columnHeaderLayer, new GlazedListsSortModel<T>(
				bodyLayer.getSortedList(), bodyLayer.getColumnPropertyAccessor(), configRegistry, dataLayer)));
	}

	public IDataProvider getDataProvider() {
		return dataProvider;
	}

}
