/*
 * Builds grid columns and rows from a JDBC result set, using its metadata when present and
 * otherwise probing a sample row by one-based index. generateColumns fills columnsData, keyed by
 * column name or by the index as text; getTableColumn sets each column's label, width, alignment
 * and editor. createTableRowData wraps each ResultSetRow so the grid reads and writes values by
 * property name and reports changes to the GlazedLists event layer.
 */
package com.brinovik.ftpos.grid;

import com.brinovik.ftpos.grid.model.ZTableColumn;
import com.brinovik.ftpos.grid.model.ZTableRow;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.swt.widgets.Composite;

public class GridResultSetBuilder extends
		AbstractGridBuilder<ResultSetRow> {

	private final ResultSet sampleRow;
	private final ResultSetMetaData metadata;

	public GridResultSetBuilder(Composite parent, ResultSetMetaData metadata,
			ResultSet sampleRow) {
		super(parent, ResultSetRow.class);
		this.metadata = metadata;
		this.sampleRow = sampleRow;
	}

	public GridResultSetBuilder(Composite parent, ResultSetMetaData metadata,
			ResultSet sampleRow, Map<String, String> labels) {
		super(parent, ResultSetRow.class, labels, 538182400);
		this.metadata = metadata;
		this.sampleRow = sampleRow;
	}

	@Override
	protected void init() {
		setDefaultConfigurations();
		super.init();
	}

	@Override
	protected void generateColumns() {
		try {
			if (metadata != null) {
				int columnCount = metadata.getColumnCount();
				for (int c = 1; c <= columnCount; c++) {
					String propertyName = metadata.getColumnName(c);
					if (columnsIgnored.contains(propertyName)) {
						continue;
					}
					// The zero-based index is the current map size, so ignored columns leave no
					// gap: with three columns and the second ignored, the others get indices 0 and
					// 1.
					int index = columnsData.size();
					ZTableColumn tableColumn = getTableColumn(metadata, c, index);
					columnsData.put(propertyName, new ColumnData(propertyName,
							index, tableColumn));
				}
			} else {
				// MetaData is disabled, try to get columns from getObject()
				try {
					// The first row is read so that getObject can be tried on it; the loop has no
					// bound and ends when getObject throws past the last column, and the catch
					// turns that into a normal return.
					sampleRow.beforeFirst();
					sampleRow.next();
					for (int c = 1; true; c++) {
						sampleRow.getObject(c);
						// The index as text, such as "3", is the same key that ResultSetRow uses
						// when there is no metadata.
						String propertyName = Integer.toString(c);
						if (columnsIgnored.contains(propertyName)) {
							continue;
						}
						int index = columnsData.size();
						ZTableColumn tableColumn = getTableColumn(metadata,
								c, index);
						columnsData.put(propertyName, new ColumnData(
								propertyName, index, tableColumn));
					}
				} catch (Exception e) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected ZTableColumn getTableColumn(ResultSetMetaData metadata, int column, int index)
			throws SQLException, ClassNotFoundException {
		// The column is the one-based JDBC column; the index is its zero-based place among the
		// columns shown.
		String columnName;
		String label;
		int columnDisplaySize;
		Class<?> propertyType;
		if (metadata != null) {
			columnName = metadata.getColumnName(column);
			label = metadata.getColumnLabel(column);
			columnDisplaySize = metadata.getColumnDisplaySize(column);
			String columnClassName = metadata.getColumnClassName(column);
			propertyType = Class.forName(columnClassName);
		} else {
			// MetaData is disabled, try to get columns from getObject()
			columnName = Integer.toString(column);
			label = "Col " + column;
			columnDisplaySize = 10;
			propertyType = String.class;
		}
		ZTableColumn tableColumn = new ZTableColumn(index, columnName, label);
		if (!(useSM || useDC)) {
			tableColumn.isSortable = true;
		}
		// A size of Integer.MAX_VALUE is replaced by the text length of the first row's value, at
		// least 10; if there is no row or reading it fails, the size stays MAX_VALUE and the cap
		// below makes it 50.
		if (columnDisplaySize == Integer.MAX_VALUE) {
				sampleRow.beforeFirst();
				if (sampleRow.next())
					try {
					columnDisplaySize = sampleRow.getObject(column).toString().length();
					} catch(Throwable t){
						//No hacer nada
					}
				if (columnDisplaySize < 10) {
					columnDisplaySize = 10;
				}
		}
		if (columnDisplaySize > 50) {
			columnDisplaySize = 50;
		}
		// For example, size 10 gives width 150 and the capped size 50 gives width 550.
		tableColumn.setWidth( columnDisplaySize * 10 + 50);
		setDefaultAlign(tableColumn, propertyType);
		setDefaultEditor(tableColumn, propertyType);
		return tableColumn;
	}

	@Override
	protected TableRowData<ResultSetRow> createTableRowData(ResultSetRow newRow) {
		return new ResultSetTableRowData(bodyLayer
				.getGlazedListEventsLayer(), columnsData, newRow);

	}

	public static class ResultSetTableRowData extends
			TableRowData<ResultSetRow> {

		public ResultSetTableRowData(
				GlazedListsEventLayer<? extends ZTableRow> listener,
				Map<String, ColumnData> columnsData, ResultSetRow row) {
			super(listener, columnsData, row);
		}

		@Override
		public Object getValue(int columnIndex) {
			ColumnData columnData = getColumnData(columnIndex);
			return row.getValue(columnData.getPropertyName());
		}

		@Override
		public void setValue(int columnIndex, Object newValue) {
			ColumnData columnData = getColumnData(columnIndex);
			String propertyName = columnData.getPropertyName();
			Object oldValue = row.getValue(propertyName);
			row.setValue(propertyName, newValue);
			// PropertyChangeSupport skips events whose old and new values are equal and non-null,
			// so the old value is sent as null to make sure the change still fires.
			if (newValue != null && newValue.equals(oldValue)) {
				oldValue = null;
			}
			support.firePropertyChange(propertyName, oldValue, newValue);
		}

	}

}
