package com.brinovik.common.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.commons.dbcp.DelegatingResultSet;

/**
 * A result set whose rows are read into memory when it is built, so it stays usable after the
 * statement (and the original result set, which is closed here) are closed.
 */
public class CachedResultSet extends DelegatingResultSet {

	/**
	 * DBCP's wrapper needs an owner to trace; an empty connection wrapper stands for the closed
	 * statement, so closing this closes only the cached rows.
	 */
	public CachedResultSet(ResultSet resultSet) throws SQLException {
		super(new DelegatingConnection(null), cache(resultSet));
	}

	private static CachedRowSet cache(ResultSet resultSet) throws SQLException {
		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		try {
			rows.populate(resultSet);
		} finally {
			resultSet.close();
		}
		return rows;
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return getDelegate().getObject(columnIndex, type);
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getDelegate().getObject(columnLabel, type);
	}
}
