/*
 * Builds a NatTable grid whose columns come from a runtime list of DynamicColumn descriptors and
 * whose rows are HashMap<String, Object> maps keyed by column name. init() sets defaults, hands
 * over to the base builder, then puts a colour-aware text painter on each body column label.
 * generateColumns stores each column not in columnsIgnored in columnsData under its name.
 * DynamicTableRowData maps a column index back to that name to read or write the row map.
 * Selection events only record the selected cells for getCellsSelected.
 */
package com.brinovik.ftpos.grid;

import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_COLUMN_NUMBER_MASK;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_COLUMN_WIDTH;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_SORT_COLUMN_ACCUMULATE_KEY_CODE;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_SORT_COLUMN_ACCUMULATE_STATE_MASK;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_SORT_COLUMN_KEY_CODE;
import static com.brinovik.ftpos.grid.GridBuilderDefaults.DEFAULT_SORT_COLUMN_STATE_MASK;

import com.brinovik.ftpos.grid.model.ZTableColumn;
import com.brinovik.ftpos.grid.model.ZTableRow;
import com.brinovik.ftpos.grid.painter.cell.ZDynamicCellTextPainter;
import com.brinovik.ftpos.grid.painter.cell.decorator.ZLineBorderDecorator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class GridDynamicBuilder<K> extends AbstractGridBuilder<K> {

	List<DynamicColumn> columns;
	Class<? extends CellColor<?>> cellColor;
	
	/**
	 * Stays null until the first cell selection event reaches noPermitirSeleccionMultiple.
	 */
	Collection<ILayerCell> cellsSelected;
	
	public GridDynamicBuilder(Composite parent, List<DynamicColumn> columns, List<String> columnsIgnored, Class<? extends CellColor<?>> cellColor, Class<? extends K> gridClass) {
		super(parent, gridClass);
		this.columns = columns;
		this.columnsIgnored = columnsIgnored;
		this.cellColor = cellColor;
		
	}

	@Override
	protected void init() {
		
		// Defaults must be set before super.init() reads them. This call gives columnsIgnored an
		// empty list only when none was supplied, so the constructor's list survives.
		setDefaultConfigurations();
		super.init();
		
		// Runs last, after the base initialisation, and uses configRegistry, natTable and
		// bodyLayer.
		formatCells();
	}
	
	@Override
	protected void generateColumns() {
		
		try {
			// Counts kept columns only: for columns a, b, c with b ignored, a gets index 0 and c
			// gets index 1.
			int index = 0;
			
			for (DynamicColumn column : columns) {
				String propertyName = column.getName();
				
				if (columnsIgnored.contains(propertyName))
					continue;

				ZTableColumn tableColumn = getTableColumn(column, index);
				
				// Entries are keyed by name, so a duplicate name overwrites the earlier entry
				// while the index still advances; two columns named x leave one entry, with index
				// 1.
				columnsData.put(propertyName, new ColumnData(propertyName, index, tableColumn));
				
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void setDefaultConfigurations() {
		
		sortColumnKeyMatcher = new KeyEventMatcher(DEFAULT_SORT_COLUMN_STATE_MASK, DEFAULT_SORT_COLUMN_KEY_CODE);
		
		sortColumnAccumulateKeyMatcher = new KeyEventMatcher(DEFAULT_SORT_COLUMN_ACCUMULATE_STATE_MASK, DEFAULT_SORT_COLUMN_ACCUMULATE_KEY_CODE);
				
		freezableColumn = "";
		
		// Because both flags are false, getTableColumn marks every column sortable.
		useSM = false;
		useDC = false;
		
		maxRows = 10000;
		columnOrder = new LinkedHashMap<String, Integer>();
		if (columnsIgnored == null) columnsIgnored = new ArrayList<String>();
		confirmRowSelectionKeys = new int[]{SWT.CR, SWT.KEYPAD_CR};
		cancelKeys = new int[]{SWT.ESC};
		moveRightKeys = new int[]{};
		moveDownKeys = new int[]{};
		markRowSelectedKey = 32; //SPACE
	}
	
	protected ZTableColumn getTableColumn(DynamicColumn column, int index) throws SQLException, ClassNotFoundException {
		
		String columnName = column.getName();
		
		// Every dynamic column gets the default date format provider and a signed-number setting;
		// DynamicColumn offers no per-column choice for either.
		Class<DefaultDateFormatProvider> dateFormatProvider = DefaultDateFormatProvider.class;
		
		Boolean defaultUnsignedNumber = false;

		// Each missing attribute falls back: a missing label uses the name, a missing width 100, a
		// missing type String, and a missing pattern the default mask. A column named total with
		// only a name gets label total and width 100.
		String label = column.getLabel() != null ? column.getLabel() : column.getName();
		
		int columnDisplaySize = (column.getWidth() != null ? column.getWidth() : DEFAULT_COLUMN_WIDTH);
		
		Class<?> propertyType = column.getDataType() != null ? column.getDataType() : String.class;	
		
		String numberFormatPattern = column.getNumberFormatPattern() != null ? column.getNumberFormatPattern() : DEFAULT_COLUMN_NUMBER_MASK;
		
		ZTableColumn tableColumn =  new ZTableColumn(index, columnName, label);

		if (!useSM && !useDC) 
			tableColumn.isSortable = true;
		tableColumn.setWidth(columnDisplaySize);

		setDefaultAlign(tableColumn, propertyType);

		setDefaultEditor(tableColumn, propertyType, numberFormatPattern, dateFormatProvider, defaultUnsignedNumber);
		
		return tableColumn;
	}
	
	@Override
	protected TableRowData<K> createTableRowData(K newRow) {
		return new DynamicTableRowData<K>(bodyLayer.getGlazedListEventsLayer(), columnsData, newRow);
	}
	/**
	 * Every row object must be a HashMap<String, Object>; any other row type throws
	 * ClassCastException on the first read or write.
	 */
	public static class DynamicTableRowData <K> extends TableRowData<K> {

		public DynamicTableRowData(GlazedListsEventLayer<? extends ZTableRow> listener,
				Map<String, ColumnData> columnsData, K row) {
			super(listener, columnsData, row);
		}
		
		@Override
		public Object getValue(int columnIndex) {
			ColumnData columnData = getColumnData(columnIndex);
			String propertyName = columnData.getPropertyName();

			HashMap<String, Object> rowHP = (HashMap<String, Object>) row;

			return rowHP.get(propertyName);
		}

		@Override
		public void setValue(int columnIndex, Object newValue) {
			ColumnData columnData = getColumnData(columnIndex);

			String propertyName = columnData.getPropertyName();
			
			HashMap<String, Object> rowHP = (HashMap<String, Object>) row;
			
			Object oldValue = rowHP.get(propertyName);
			
			// The map is updated before the event fires, so listeners that read the row see the
			// new value.
			rowHP.put(propertyName, newValue);
	        
	        // Under java.beans PropertyChangeSupport rules, an event whose old and new values are
	        // equal and non-null is dropped. Clearing oldValue makes rewriting an unchanged value
	        // still notify listeners.
	        if(newValue != null && newValue.equals(oldValue)) {
            	oldValue = null;
            }	
	        
	        support.firePropertyChange(propertyName, oldValue, newValue);
		}
	}
	
	private void formatCells() {
		
		String configLabel = "";
		
		int colIndex = 0;
		// Iterates every descriptor, ignored ones included, so three columns register
		// bodyColumnLabel_0 to bodyColumnLabel_2 whatever columnsIgnored holds.
		for (DynamicColumn column : columns) {
			
			configLabel = "bodyColumnLabel_" + colIndex;
			
			// unregistering default CellPainter that will be used by default
			configRegistry.unregisterConfigAttribute(
					CellConfigAttributes.CELL_PAINTER, DisplayMode.NORMAL, configLabel);
			
			// registering the dynamic text painter for every column in the body
			configRegistry
					.registerConfigAttribute(
							CellConfigAttributes.CELL_PAINTER,
							new ZLineBorderDecorator(
									new ZDynamicCellTextPainter(natTable, bodyLayer, false, cellColor, null) {
										// a dynamic grid's CellColor is asked about the cell's value, its row and its column
										@Override
										protected Object colorOf(ILayerCell cell, Object row) {
											// Builds a new list on each call, in the fixed order
											// value, row, column index; for a cell holding 5 in
											// column 2 the CellColor receives [5, row, 2].
											return Arrays.asList(cell.getDataValue(), row, cell.getColumnIndex());
										}
									}),
							
							DisplayMode.NORMAL, configLabel);
			colIndex++;
		}
	}
	
	@Override
	protected void noPermitirSeleccionMultiple(CellSelectionEvent cellSelectionEvent, int cellSelectionRowPosition,
			int cellSelectionColPosition) {
		
		// Only records the selection layer's currently selected cells and leaves the selection
		// itself unchanged.
		cellsSelected = cellSelectionEvent.getSelectionLayer().getSelectedCells();
	}
	
	/**
	 * Returns null before any selection event, and otherwise the collection from the latest event.
	 */
	public Collection<ILayerCell> getCellsSelected() {
		return cellsSelected;
	}
	
}
