/*
 * Searches a database table through a basic manager and wraps each result row. The text filter
 * becomes a case-insensitive prefix match on one column, cast to varchar so columns that are not
 * text also match. Paging comes from the inherited searchBeans, which sets the bounds on this same
 * manager before search runs.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.ResultSetRow;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ResultSetAsyncProvider extends AsyncProvider<ResultSetRow> {

    private final IBasicManager<?> manager;
    private final String tableName;
    private final String columnFilter;

    public ResultSetAsyncProvider(IBasicManager<?> manager, String tableName, String columnFilter) {
        this.manager = manager;
        this.tableName = tableName;
        this.columnFilter = columnFilter;
    }

    @Override
    protected IPaginableManager getManager() {
        return manager;
    }

    @Override
    protected List<ResultSetRow> search() {
        String textFilter = getFilter().getTextFilter();
        // Spaces become SQL wildcards: "ab cd" yields the parameter "AB%CD%", matching values that
        // start with AB and contain CD later.
        textFilter = textFilter.replace(' ', '%');

        String filter;
        Object[] params;
        // An empty filter passes a null condition and no parameters.
        if (StringUtils.isEmpty(textFilter)) {
            filter = null;
            params = new Object[0];
        } else {
            filter = new StringBuilder(" upper(").append(columnFilter).append("::varchar) like ?")
                    .toString();
            params = new Object[] { textFilter.toUpperCase() + "%" }; // match from the beginning
        }

        ResultSet resultSet = manager.listTable(tableName, filter, "1,2,3", params);
        List<ResultSetRow> list = new ArrayList<>();
        try {
            if (resultSet != null) {
                // An SQL error while reading is printed, and the rows read so far are still
                // returned.
                while (resultSet.next()) {
                    list.add(new ResultSetRow(resultSet));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The statement is read before the result set is closed, since JDBC rejects
            // getStatement on a closed result set; both are then released.
            if (resultSet != null) {
                try {
                    Statement statement = resultSet.getStatement();
                    resultSet.close();
                    if (statement != null) {
                        statement.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
