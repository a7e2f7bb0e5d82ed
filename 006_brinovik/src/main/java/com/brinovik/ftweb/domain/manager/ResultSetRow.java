/*
 * Copies the current row of a JDBC ResultSet into a map keyed by column name, so values stay
 * readable after the cursor moves on.
 */
package com.brinovik.ftweb.domain.manager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * POJO que representa una fila de datos.
 */
public class ResultSetRow {
	Map<String, Object> data= new HashMap<String, Object>();
	private final int rowNum;

	public ResultSetRow(ResultSet resultSet) throws SQLException{
		ResultSetMetaData metaData= resultSet.getMetaData();
		int columnCount= metaData.getColumnCount();
		// getRow gives the cursor's 1-based position, or 0 when there is no current row.
		rowNum = resultSet.getRow();
		for(int c=1; c<= columnCount; c++){
			// Columns are read by 1-based index; two columns with the same name leave only the
			// later value in the map.
			data.put(metaData.getColumnName(c), resultSet.getObject (c));
		}
	}

	public int getRowNum() {
		return rowNum;
	}

	public Object getValue (String columnName){
		return data.get(columnName);
	}

	public void setValue (String columnName, Object value) {
		 data.put(columnName, value);
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
