/*
 * Copies the current row of a result set into a map keyed by column name, or by the one-based
 * index as text when metadata is null. The values stay available after the cursor moves. getValue
 * and setValue read and replace map entries, and getId returns the cursor row number captured at
 * construction.
 */
package com.brinovik.ftpos.grid;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ResultSetRow extends AbstractGridRow {

    Map<String, Object> data = new HashMap<String, Object>();
    private final int rowNum;

    public ResultSetRow(ResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        rowNum = resultSet.getRow();
        
        if (metaData != null) {
            int columnCount = metaData.getColumnCount();

            for (int c = 1; c <= columnCount; c++) {
                data.put(metaData.getColumnName(c), resultSet.getObject(c));
            }
            
        } else {
            // MetaData is disabled, try to get columns from getObject()
            try {
            	// The loop has no bound and stops when getObject throws past the last column; the
            	// throwable is swallowed, so the columns read up to then are kept.
            	for (int c = 1; true; c++) {
            		data.put(Integer.toString(c), resultSet.getObject(c));
            	}
            } catch (Throwable e) {
            	//No hacer nada...
            }
        }

    }

    public Object getValue(String columnName) {
        return data.get(columnName);
    }

	public void setValue(String propertyName, Object newValue) {
		data.put(propertyName, newValue);
	}

	@Override
	public String getDisplayText() {
		return data.toString();
	}

	@Override
	public Long getId() {
		return (long)rowNum;
	}
	
	@Override
	public String toString() {
		return data.toString();
	}

}
