/*
 * Exposes one row object of type K to the grid by zero-based column index. The constructor re-keys
 * the builder's column map from property name to column index. It also registers the given event
 * layer on a PropertyChangeSupport whose source is the row, so that subclasses can fire changes
 * through support after setValue. getData returns the wrapped row, and getIdentifier is fixed at
 * 0.
 */
package com.brinovik.ftpos.grid;

import com.brinovik.ftpos.grid.model.ZTableRow;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;

public abstract class TableRowData<K> implements ZTableRow, IGridRow<K> {

	protected transient Logger logger = Logger.getLogger(getClass());
	
	protected final K row;

	protected final PropertyChangeSupport support;

	protected final Map<Integer, AbstractGridBuilder.ColumnData> mapColumnsData;

	public TableRowData(GlazedListsEventLayer<? extends ZTableRow> listener, 
			Map<String, ? extends AbstractGridBuilder.ColumnData> columnsData, K row) {
		this.row = row;
		this.support = new PropertyChangeSupport(row);
		support.addPropertyChangeListener(listener);
		mapColumnsData = new HashMap<Integer, AbstractGridBuilder.ColumnData>(columnsData.size());
		for (AbstractGridBuilder.ColumnData columnData : columnsData.values()) {
			mapColumnsData.put(columnData.getColumnIndex(), columnData);
		}
	}

	protected AbstractGridBuilder.ColumnData getColumnData(int propertyIndex) {
		AbstractGridBuilder.ColumnData columnData = mapColumnsData.get(propertyIndex);
		if (columnData == null) {
			// An index that is not in the map fails with ArrayIndexOutOfBoundsException instead of
			// returning null to callers.
			throw new ArrayIndexOutOfBoundsException(propertyIndex);
		}
		return columnData;
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener){
		this.support.removePropertyChangeListener(listener);
	}
	
	public K getRow() {
		return row;
	}
	
	@Override
	public Object getData() {
		return getRow();
	}

	@Override
	public Object getIdentifier() {
		return 0;
	}

	public abstract Object getValue(int columnIndex);

	@Override
	public abstract void setValue(int columnIndex, Object newValue);
	
}
