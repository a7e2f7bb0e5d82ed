/*
 * Declares the read side of an entity manager for type T. It covers lookups by id, name, field
 * value or parameter map, with optional ordering, row limits, date ranges and paginated results
 * wrapped in PaginatedResult. It also exposes raw table access through JDBC ResultSet, helpers for
 * session and entity state, the database timestamp and version, and the node filter used for
 * hierarchy checks. Paging state comes through the setters inherited from IPaginableManager.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.ftweb.app.manager.BasicNodo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface IBasicReadOnlyManager<T> extends IPaginableManager {
    T findById(Long id);

    List<T> findByIds(Long... ids);

    List<T> findByIds(Collection<Long> ids);

    List<T> findByIds(Collection<Long> ids, String orderParam);

    List<T> findByIds(Collection<Long> ids, String orderParam, boolean asc);

    Iterator<T> iterate();

    List<T> list();

    List<T> list(String orderParam);

    List<T> list(String[] orderParams);

    List<T> list(String orderParam, boolean asc);

    /**
     * Order fields and their directions are parallel arrays, matched by index, as in the array
     * forms of find.
     */
    List<T> list(String[] orderParams, boolean asc[]);

    /**
     * The caller receives the ResultSet itself, and printResultSet can render one, declaring
     * SQLException.
     */
    ResultSet listTable(String table, String coulmns, String queryExcluding, Object... params);

    String printResultSet(ResultSet resultSet) throws SQLException;

    boolean tableExists(String table);

    void clearSession(boolean flush);

    List<T> findByName(String name);

    List<T> findByName(String name, Long id);

    List<T> findByNameLike(String query, Map<String, Object> params);

    List<T> findByNameIlike(String query, Map<String, Object> params);

    /**
     * firstResult and maxResults select the page, and the returned PaginatedResult carries a total
     * count alongside the page's rows.
     */
    PaginatedResult<T> findByNameExpressionPaginated(String expression, Map<String, Object> params, String orderField, boolean orderAsc, int firstResult, int maxResults);

    PaginatedResult<T> findByExpressionPaginated(Map<String, Object> params, String orderField, boolean orderAsc, int firstResult, int maxResults);

    /**
     * The two trailing flags are passed separately, so case sensitivity and like matching can be
     * chosen independently.
     */
    PaginatedResult<T> findByPropertyExpressionPaginated(String property, String expression, Map<String, Object> params, String orderField, boolean orderAsc, int firstResult, int maxResults, boolean caseSensitive, boolean like);

    List<T> findByNameLike(String name, Long id);

    List<T> findByNameIlike(String name);

    List<T> find(String fieldName, Object value);

    List<T> find(String fieldName, Object value, String orderField, boolean orderAsc);

    List<T> find(String fieldName, Object value, String[] orderFields, boolean[] orderAscs);

    Map<String, Object> map(Object... keyValues);

    List<T> find(Map<String, Object> params);

    T findUnique(Map<String, Object> params);

    List<T> find(Map<String, Object> params, String orderParam);

    List<T> find(Map<String, Object> params, String[] orderParams, boolean[] asc);

    List<T> find(Map<String, Object> params, String orderParam, boolean asc);

    List<T> find(Map<String, Object> params, String orderParam, boolean asc, int maxRows);

    List<T> find(Map<String, Object> params, String orderParam, boolean asc, int maxRows, int firstRow);

    /**
     * Unlike its overloads, this returns List<? extends T>, so callers cannot add to the list
     * without a cast.
     */
    List<? extends T> find(Map<String, Object> params, String fieldDate, Calendar dateFrom, Calendar dateTo);

    List<T> find(Map<String, Object> params, String fieldDate, Calendar dateFrom, Calendar dateTo, String orderParam);

    List<T> find(Map<String, Object> params, String fieldDate, Calendar dateFrom, Calendar dateTo, String orderParam, boolean asc);

    void initialize(Object entity, Object field);

    boolean isInitialized(Object entity);

    boolean isTransient(Object entity);

    <E> E merge(E clazz);

    Calendar getCurrentDBTimeStamp();

    <E extends BasicNodo> List<Long> getIds(Collection<E> entities);

    IFiltroPorNodoManager getFiltroPorNodoManager();

    List<T> findByIdsSafe(Map<String, Object> params, String ordenConsulta, Boolean getDeleted);

    String getDBVersion();

    List<T> findByCriteriaAndSubCriteriaParams(Map<String, Object> parametrosCriteria, Class entidadSubCriteria, String nombreSubCriteria, String nombreClaveForanea);
}
