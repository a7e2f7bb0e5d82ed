/*
 * Assembles the body layers of a grid from a ZTableModel. Rows added to eventList pass through
 * sortedList to a ListDataProvider. The DataLayer reads cells from that provider by column index,
 * and above it sit the GlazedLists event layer, ZSelectionLayer and a ViewportLayer that this
 * transform wraps. ZColumnHeaderLayerStack takes the sorted list, property accessor and selection
 * layer from here to build its sort model and header. A selection listener keeps columnIndex and
 * rowIndex current, and rowIds with nextRowId give PreserveSelectionModel an id for each row.
 */
package com.brinovik.ftpos.grid.layers;

import com.brinovik.ftpos.grid.model.ZTableColumn;
import com.brinovik.ftpos.grid.model.ZTableModel;
import com.brinovik.ftpos.grid.model.ZTableRow;
import com.brinovik.ftpos.grid.model.ZTableStyle;
import com.brinovik.ftpos.grid.selection.ZSelectionLayer;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.IRowIdAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.preserve.PreserveSelectionModel;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;

/**
 * Body of the grid: the rows in an event list seen through a sorted list, a data layer that reads
 * each cell with ZTableRow.getValue, the GlazedLists event layer, the selection layer and the
 * viewport. Each column carries the label COLUMN_LABEL_PREFIX + column index. The selected cells
 * stay on their rows when rows are added, removed or sorted.
 */
public class ZBodyLayerStack<T extends ZTableRow> extends AbstractLayerTransform {

	/**
	 * Prefix of the per-column config labels; column 3 gets bodyColumnLabel_3, a label that
	 * settings can be registered against.
	 */
	public static final String COLUMN_LABEL_PREFIX = "bodyColumnLabel_";

	private final EventList<T> eventList = new BasicEventList<T>();
	/**
	 * A null comparator keeps the rows in eventList order until the sort model sets one. Every
	 * later layer reads this list, so row indexes follow the shown order.
	 */
	private final SortedList<T> sortedList = new SortedList<T>(eventList, null);
	private final IColumnPropertyAccessor<T> columnPropertyAccessor;
	private final ListDataProvider<T> dataProvider;
	private final DataLayer bodyDataLayer;
	private final GlazedListsEventLayer<T> glazedListsEventLayer;
	private final ZSelectionLayer selectionLayer;

	/** Identity of each row for the selection, kept while the row lives. */
	private final Map<T, Integer> rowIds = new WeakHashMap<T, Integer>();
	/**
	 * Only grows, so a new row never gets an id already handed out.
	 */
	private int nextRowId;

	/** Indexes of the last selected cell. */
	private int columnIndex;
	private int rowIndex;

	public ZBodyLayerStack(ZTableModel tableModel, int[] moveRightKeys, int[] moveDownKeys) {
		final String[] propertyNames = tableModel.getPropertyNames();
		ZTableStyle tableStyle = tableModel.getTableStyle();

		// Cells are read and written through ZTableRow by column index; propertyNames only
		// supplies the column count and the name mapping.
		columnPropertyAccessor = new IColumnPropertyAccessor<T>() {
			@Override
			public Object getDataValue(T rowObject, int columnIndex) {
				return rowObject.getValue(columnIndex);
			}

			@Override
			public void setDataValue(T rowObject, int columnIndex, Object newValue) {
				rowObject.setValue(columnIndex, newValue);
			}

			@Override
			public int getColumnCount() {
				return propertyNames.length;
			}

			@Override
			public String getColumnProperty(int columnIndex) {
				return propertyNames[columnIndex];
			}

			@Override
			public int getColumnIndex(String propertyName) {
				// Gives -1 for a name not in the model.
				return Arrays.asList(propertyNames).indexOf(propertyName);
			}
		};
		// The provider reads sortedList, not eventList, so getRowObject(i) is the i-th row as
		// shown.
		dataProvider = new ListDataProvider<T>(sortedList, columnPropertyAccessor);

		bodyDataLayer = new DataLayer(dataProvider, tableStyle.defaultColumnWidth, tableStyle.defaultRowHeight);
		ColumnOverrideLabelAccumulator labelAccumulator = new ColumnOverrideLabelAccumulator(bodyDataLayer);
		for (ZTableColumn column : tableModel.getColumns()) {
			// At the data layer a position equals the column index, which holds because the
			// model's indexes run from 0 to size - 1.
			bodyDataLayer.setColumnWidthByPosition(column.index, column.getWidth());
			labelAccumulator.registerColumnOverrides(column.index, COLUMN_LABEL_PREFIX + column.index);
		}
		bodyDataLayer.setConfigLabelAccumulator(labelAccumulator);

		// Turns changes to sortedList into layer events so the grid redraws after rows change.
		glazedListsEventLayer = new GlazedListsEventLayer<T>(bodyDataLayer, sortedList);
		selectionLayer = new ZSelectionLayer(glazedListsEventLayer, tableStyle, moveRightKeys, moveDownKeys);
		// The first call for a row stores nextRowId and then increments it; later calls for that
		// row return the stored id, so rows A, B, A get 0, 1, 0.
		IRowIdAccessor<T> rowIdAccessor = row -> rowIds.computeIfAbsent(row, r -> nextRowId++);
		selectionLayer.setSelectionModel(new PreserveSelectionModel<T>(selectionLayer, dataProvider, rowIdAccessor));
		setUnderlyingLayer(new ViewportLayer(selectionLayer));

		// Both indexes stay 0 until the first cell selection event.
		selectionLayer.addLayerListener(event -> {
			if (event instanceof CellSelectionEvent) {
				CellSelectionEvent cellSelectionEvent = (CellSelectionEvent) event;
				// Positions are converted to selection layer indexes, which are indexes into the
				// provider and so into sortedList.
				columnIndex = selectionLayer.getColumnIndexByPosition(cellSelectionEvent.getColumnPosition());
				rowIndex = selectionLayer.getRowIndexByPosition(cellSelectionEvent.getRowPosition());
			}
		});
	}

	/**
	 * The rows in insertion order; changes to it reach the grid.
	 */
	public EventList<T> getEventList() {
		return eventList;
	}

	/**
	 * The rows in the order shown.
	 */
	public SortedList<T> getSortedList() {
		return sortedList;
	}

	public IColumnPropertyAccessor<T> getColumnPropertyAccessor() {
		return columnPropertyAccessor;
	}

	public ListDataProvider<T> getDataProvider() {
		return dataProvider;
	}

	public DataLayer getBodyDataLayer() {
		return bodyDataLayer;
	}

	public GlazedListsEventLayer<T> getGlazedListEventsLayer() {
		return glazedListsEventLayer;
	}

	public ZSelectionLayer getSelectionLayer() {
		return selectionLayer;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

}
