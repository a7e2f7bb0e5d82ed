package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.GridResultSetBuilder;
import com.brinovik.ftpos.grid.ResultSetRow;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftweb.domain.manager.IBasicManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a SimpleSearchDialog with a GridResultSetBuilder.
 */
public class ResultSetSearchDialog extends SimpleSearchDialog<ResultSetRow> {

	/**
	 * One sample result set per table name, shared by every instance and kept for the life of the
	 * class, so the table is queried only the first time a dialog is opened for it.
	 */
	private static Map<String, ResultSet> sampleRows = new HashMap<String, ResultSet>();

	private final ResultSet sampleRow;

	private final ResultSetMetaData metadata;

	/**
	 * 
	 * @param parentShell
	 * @param db
	 *            Manager used to query the table
	 * @param tableName
	 *            Table to Search
	 * @param columnFilter
	 *            Column filter passed to the data provider
	 * @param minChars
	 *            Minimum characters to perform filter
	 * @param initialFilter
	 *            Initial Filter Text
	 * @param title
	 *            Dialog title
	 * @throws SQLException
	 */
	public ResultSetSearchDialog(Shell parentShell, IBasicManager<?> db, String tableName, String columnFilter,
			int minChars, String initialFilter, String title) throws SQLException {
		super(	null,
				parentShell,
				ResultSetRow.class,
				new ResultSetAsyncProvider(db, tableName, columnFilter),
				title,
				minChars,
				initialFilter);
		if (sampleRows.containsKey(tableName))
			sampleRow = sampleRows.get(tableName);
		else {
			// Paging is set to start at row 0 and return at most one row: only the column metadata
			// and one sample row are needed.
			db.setFirstRow(0);
			db.setMaxRows(1);
			sampleRow = db.listTable(tableName, null, null, new Object[0]);
			sampleRows.put(tableName, sampleRow);
		}
		// The metadata is read once here and reused by createSearchGrid to build the grid columns.
		metadata = sampleRow.getMetaData();
		setFocoFiltro(true);
	}

	@Override
	protected void createSearchGrid(Composite dialogArea) throws InvalidGridException {
		// The grid is built from the cached metadata and sample row, not from the provider's data.
		searchGrid = (AbstractGridBuilder) new GridResultSetBuilder(dialogArea, this.metadata, sampleRow);
		searchGrid.build();
		searchGrid.setLayoutData(new GridData(GridData.FILL_BOTH));
		searchGrid.setConfirmOnQuickSearch(getConfirmOnQuickSearch());
	}

}
