package com.brinovik.common.dao.impl;

import com.brinovik.common.dao.BaseImmutableDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.internal.CriteriaImpl;

/**
 * This class serves as the Base class for all other DAOs - namely to hold
 * common logic required by all DAOs.
 *
 * @param <K> Tipo de clave primaria.
 * @param <E> Tipo de entidad.
 */
public abstract class BaseImmutableDAOHibernate<K extends Serializable, E>
        extends BaseAnyClassDAOHibernate
        implements BaseImmutableDAO<K, E> {

    /**
     * Cantidad máxima de registros por consulta.
     */
    private int maxRows;

    /**
     * Número de registro por el cual se inicia una consulta.
     */
    private int firstRow;

    @Override
    public abstract Class<E> getPersistentClass();

    @Override
    protected Criteria createCriteria() {
        Session session = sessionFactory.getCurrentSession();
        return createCriteria(session, getPersistentClass());
    }

    @Override
    public E findById(K id) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findById(").append(id)
                    .append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findById(getPersistentClass(), id);
    }


    @Override
    public List<E> findByName(String nombre) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findByName(").append(nombre)
                    .append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        boolean caseSensitive = true;
        boolean like = false;
        return super.findByName(nombre, caseSensitive, like);
    }

    @Override
    public List<E> findByNameLike(String nombre) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findByNameLike(").append(nombre)
                    .append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        boolean caseSensitive = false;
        boolean like = true;
        return super.findByName(nombre, caseSensitive, like);
    }

    @Override
    public List<E> findByName(boolean setRange, String nombre, Long nodeId) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findByName(").append(nombre)
                    .append(",").append(nodeId).append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        boolean caseSensitive = false;
        boolean like = false;
        return list(findByNameCriteria(nombre, nodeId, caseSensitive, like), setRange);
    }

    @Override
    public List<E> findByNameLike(boolean setRange, String nombre, Long nodeId) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findByNameLike(").append(nombre)
                    .append(",").append(nodeId).append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        boolean caseSensitive = false;
        boolean like = true;
        return list(findByNameCriteria(nombre, nodeId, caseSensitive, like), setRange);
    }

    /**
     * Busca entidades cuyo nombre sea exactamente igual al indicado,
     * distinguiendo mayúsculas y minúsculas.
     *
     * @param setRange Si es verdadero, limita la cantidad del resultado.
     * @param nombre   Nombre a buscar.
     * @return Lista con las entidades halladas o vacía.
     */
    @Override
    public List<E> findByName(boolean setRange, String nombre) {
        boolean caseSensitive = true;
        boolean like = false;
        return list(findByNameCriteria(nombre, caseSensitive, like), setRange);
    }

    /**
     * Busca por nombre que contengan el criterio.
     *
     * @param setRange Si es verdadero, limita la cantidad del resultado.
     * @param nombre   Criterio de búsqueda.
     * @param map      Mapa de filtros adicionales.
     * @return Lista de entidades o vacío.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<E> findByNameLike(boolean setRange, String nombre, Map<String, Object> map) {
        boolean caseSensitive = false;
        boolean like = true;
        return list(addMapFilters(findByNameCriteria(nombre, caseSensitive, like), map), setRange);
    }

    /**
     * Obtiene una lista de entidades cuyo nombre contenga el criterio
     * de búsqueda, sin importar mayúscula o minúscula. Aplica paginado.
     *
     * @param setRange Si es verdadero, limita la cantidad del resultado.
     * @param nombre   Criterio de búsqueda.
     * @param map      Mapa de filtros adicionales.
     * @return Lista de entidades o vacío.
     */
    @Override
    public List<E> findByNameIlike(boolean setRange, String nombre, Map<String, Object> map) {
        boolean caseSensitive = false;
        boolean like = true;
        return list(addMapFilters(findByNameCriteriaMiddle(nombre, caseSensitive, like), map), setRange);
    }

    /**
     * Obtiene una lista de identificadores de entidades cuyo nombre contenga el criterio
     * de búsqueda, sin importar mayúscula o minúscula. No aplica paginado.
     *
     * @param nombre         Criterio de búsqueda.
     * @param map            Mapa de filtros adicionales.
     * @param orderField     Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder Indica si se desea ordenar de forma ascendente
     *                       o no.
     * @return Lista de identificadores.
     */
    @Override
    public List<Long> findIdsByNameIlike(String nombre, Map<String, Object> map, String orderField,
                                         boolean ascendingOrder) {
        Criteria criteria = findIdsByNameIlikeCriteria(nombre);
        return findIds(criteria, map, orderField, ascendingOrder);
    }

    /**
     * Obtiene {@link Criteria} de búsqueda de ids por nombre.
     *
     * @param nombre Nombre a buscar.
     * @return Instancia de {@code Criteria}.
     * @throws HibernateException Ante cualquer error.
     */
    protected Criteria findIdsByNameIlikeCriteria(String nombre) throws HibernateException {
        boolean caseSensitive = false;
        boolean like = true;
        return findByNameCriteriaMiddle(nombre, caseSensitive, like);
    }

    /**
     * Obtiene una lista de identificadores de entidades filtrando la propiedad {@code field}
     * por el criterio {@code value}, sin perder de vista los otros filtros adicionales. No aplica paginado.
     *
     * @param field          Nombre del campo por el cual se desea aplicar el filtro.
     * @param value          Criterio de comparación.
     * @param map            Mapa de filtros adicionales.
     * @param orderField     Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder Indica si se desea ordenar de forma ascendente o no.
     * @param caseSensitive  Indica si es sensitivo a mayúscula.
     * @param like           Indica si se desea hacer un contains o no.
     * @return Lista de identificadores.
     */
    @Override
    public List<Long> findIdsByProperty(String field, String value, Map<String, Object> map, String orderField,
                                        boolean ascendingOrder, boolean caseSensitive, boolean like) {
        Criteria criteria = findIdsByPropertyCriteria(field, value, caseSensitive, like);
        return findIds(criteria, map, orderField, ascendingOrder);
    }

    /**
     * Crea el {@link Criteria} para buscar identificadores por una propiedad.
     *
     * @param field         Nombre del campo por el cual se desea aplicar el filtro.
     * @param value         Criterio de comparación.
     * @param caseSensitive Indica si es sensitivo a mayúscula.
     * @param like          Indica si se desea hacer un contains o no.
     * @return Instancia de {@link Criteria}.
     * @throws HibernateException Ante cualquier error.
     */
    protected Criteria findIdsByPropertyCriteria(String field, String value, boolean caseSensitive, boolean like)
            throws HibernateException {
        return findByPropertyCriteria(field, value, caseSensitive, like);
    }

    /**
     * Obtiene una lista de identificadores de entidades en función del mapa de filtros.
     * No aplica paginado.
     *
     * @param map            Mapa de filtros.
     * @param orderField     Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder Indica si se desea ordenar de forma ascendente o no.
     * @return Lista de identificadores.
     */
    @Override
    public List<Long> findIdsByExpression(Map<String, Object> map, String orderField, boolean ascendingOrder) {
        Criteria criteria = createCriteria();
        return findIds(criteria, map, orderField, ascendingOrder);
    }

    /**
     * Obtiene una lista de identificadores de entidades en función del mapa de filtros y tipo de entidad.
     * No aplica paginado.
     *
     * @param map            Mapa de filtros.
     * @param orderField     Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder Indica si se desea ordenar de forma ascendente o no.
     * @param entityType     Identificador del tipo de entidad. Puede ser nulo.
     * @return Lista de identificadores.
     */
    @Override
    public List<Long> findIdsByExpression(Map<String, Object> map, String orderField, boolean ascendingOrder, Long entityType) {
        Criteria criteria = createCriteria();
        return findIds(criteria, map, orderField, ascendingOrder, entityType);
    }

    /**
     * Retorna la lista de identificadores de las entidades en función del criterio original
     * y el mapa de filtros.
     *
     * @param criteriaOriginal Criterio original.
     * @param map              Mapa de filtros adicionales.
     * @param orderField       Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder   Indica si se desea ordenar de forma ascendente o no.
     * @return Lista o ids o vacío.
     */
    @SuppressWarnings("unchecked")
    protected List<Long> findIds(Criteria criteriaOriginal, Map<String, Object> map, String orderField,
                                 boolean ascendingOrder) {
        Criteria criteria = addMapFilters(criteriaOriginal, map);
        criteria = resetAndAddOrder(criteria, orderField, ascendingOrder);
        criteria.setProjection(Projections.id());
        return list(criteria, false);
    }

    /**
     * Retorna la lista de identificadores de las entidades en función del criterio original, el mapa
     * de filtros y el tipo de entidad.
     *
     * @param criteriaOriginal Criterio original.
     * @param map              Mapa de filtros adicionales.
     * @param orderField       Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder   Indica si se desea ordenar de forma ascendente o no.
     * @param entityType       Identificador del tipo de entidad. Puede ser nulo.
     * @return Lista o ids o vacío.
     */
    @SuppressWarnings("unchecked")
    private List<Long> findIds(Criteria criteriaOriginal, Map<String, Object> map, String orderField,
                               boolean ascendingOrder, Long entityType) {
        Criteria criteria = addMapFilters(criteriaOriginal, map);
        criteria = resetAndAddOrder(criteria, orderField, ascendingOrder);
        if (entityType != null) {
            addEntityTypeFilter(criteria, entityType);
        }
        criteria.setProjection(Projections.id());
        return list(criteria, false);
    }

    /**
     * Remueve los ordenamientos originales e incorpora uno nuevo.
     *
     * @param criteria       Criteria a procesar.
     * @param orderField     Campo por el cual se desea ordenar.
     * @param ascendingOrder Si es verdadero indica que el ordenamiento es ascendente.
     * @return la referencia del Criteria por cuestiones de estilo.
     */
    private Criteria resetAndAddOrder(Criteria criteria, String orderField, boolean ascendingOrder) {
        Iterator<CriteriaImpl.OrderEntry> orderIterator = ((CriteriaImpl) criteria).iterateOrderings();
        while (orderIterator.hasNext()) {
            orderIterator.next();
            orderIterator.remove();
        }
        return addOrder(criteria, orderField, ascendingOrder);
    }

    /**
     * Agrega un filtro por tipo de entidad.
     *
     * @param criteria   Criteria original.
     * @param entityType Identificador del tipo de entidad.
     */
    private void addEntityTypeFilter(Criteria criteria, Long entityType) {
        DetachedCriteria subQuery = DetachedCriteria.forClass(Entidad.class, "e")
                .setProjection(Projections.property("id"))
                .createAlias("tipoEntidad", "te")
                .add(Restrictions.eq("te.id", entityType));
        criteria.add(Subqueries.propertyIn("idEntidad", subQuery));
    }

    /**
     * @param criteria Criteria a configurar.
     * @return Retorna la referencia del parámetro {@code criteria} configurado el may result.
     */
    private Criteria setRangeResult(Criteria criteria) {
        return super.setRangeResult(criteria, getFirstRow(), getMaxRows());
    }

    /**
     * @param sqlQuery Consulta SQL a configurar.
     * @return Retorna la referencia del parámetro {@code sqlQuery} configurado el may result.
     */
    private String setRangeResult(String sqlQuery) {
        return super.setRangeResult(sqlQuery, getFirstRow(), getMaxRows());
    }

    /**
     * Busca entidades por array de identificadores.
     *
     * @param ids Array de identificadores.
     * @return List<E>: lista de E hallados; lista vacía si no se encuentran.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List<E> findByIds(K... ids) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findByIds(").append(ids)
                    .append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findByIdsDefault(Arrays.asList(ids));
    }

    /**
     * Busca entidades por una colección de identificadores.
     *
     * @param ids Lista de identificadores.
     * @return List<E>: lista de E hallados; lista vacía si no se encuentran.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List<E> findByIds(Collection<K> ids) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findByIds(").append(ids)
                    .append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findByIdsDefault(ids);
    }

    /**
     * Busca entidades por un conjunto de ids y ordena el resultado según los
     * parámetros.
     *
     * @param ids            Colección de ids.
     * @param orderField     Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder Indica si se desea ordenar de forma ascendente o no.
     * @return Lista de instancias halladas o vacío.
     */
    @Override
    public List<E> findByIds(Collection<K> ids, String orderField, boolean ascendingOrder) {
        return findByIds(ids, orderField, ascendingOrder, null);
    }

    /**
     * Busca entidades por un conjunto de ids, ordenando el resultado y
     * aplicando fetch a una colección.
     *
     * @param ids                 Colección de ids.
     * @param orderField          Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder      Indica si se desea ordenar de forma ascendente o no.
     * @param collectionToFetch   Colección a realizar el fetch.
     * @return Lista de instancias halladas o vacío.
     */
    @Override
    public List<E> findByIds(Collection<K> ids, String orderField, boolean ascendingOrder, String collectionToFetch) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findByIds(").append(ids)
                    .append(",").append(orderField)
                    .append(",").append(ascendingOrder).append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findByIdsFetchCollection(ids, orderField, ascendingOrder, collectionToFetch);
    }

    /**
     * Busca entidades por restricción SQL.
     *
     * @param sqlRestriction SQL string restriction. Se incluye dentro de la cláusula
     *                       WHERE generada por la consulta. Por lo tanto puede tener
     *                       parámetros con el caracter '?'.
     * @param params         Parámetros en caso de que su sql posea.
     * @return Lista de entidades o vacío.
     */
    @Override
    public List<E> findBySQLRestriction(String sqlRestriction, Object... params) {
        return super.findBySQLRestriction(sqlRestriction, params);
    }

    /**
     * Busca entidades por restricción SQL.
     *
     * @param setRange       Si es verdadero, limita la cantidad del resultado.
     * @param sqlRestriction SQL string restriction. Se incluye dentro de la cláusula
     *                       WHERE generada por la consulta. Por lo tanto puede tener
     *                       parámetros con el caracter '?'.
     * @param params         Parámetros en caso de que su sql posea.
     * @return Lista de entidades o vacío.
     */
    @Override
    public List<E> findBySQLRestriction(boolean setRange, String sqlRestriction, Object... params) {
        return list(findBySQLRestrictionCriteriaDefault(sqlRestriction, params), setRange);
    }

    /**
     * Crea {@link Criteria} para buscar entidades por restricción SQL.
     *
     * @param sqlRestriction SQL string restriction. Se incluye dentro de la cláusula
     *                       WHERE generada por la consulta. Por lo tanto puede tener
     *                       parámetros con el caracter '?'.
     * @param orderField     Nombre del campo por el cual se desea ordenar. Se puede
     *                       indicar un csv.
     * @param ascendingOrder Indica si se desea ordenar de forma ascendente o no. Se
     *                       puede indicar un csv.
     * @param params         Parámetros en caso de que su sql posea.
     * @return Instancia de {@link Criteria}.
     */
    protected Criteria findBySQLRestrictionCriteriaOrdered(String sqlRestriction, String orderField,
                                                           boolean ascendingOrder, Object... params) {
        return super.findBySQLRestrictionCriteriaOrderedDefault(sqlRestriction, orderField, ascendingOrder, params);
    }

    /**
     * Obtiene el iterador de las entidades.
     *
     * @return iterator
     */
    @SuppressWarnings("unchecked")
    @Override
    public Iterator<E> iterate() {
        return super.iterate(getPersistentClass());
    }

    /**
     * Obtiene la lista con todas las entidades ordenada por el campo indicado.
     *
     * @param fieldOrder Nombre del campo por el cual se desea ordenar.
     * @return Lista.
     */
    @Override
    public List<E> list(String fieldOrder, boolean ascOrder) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("list(").append(fieldOrder)
                    .append(",").append(ascOrder).append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows()).toString());
        }
        return super.list(fieldOrder, ascOrder);
    }

    /**
     * Obtiene la lista con todas las entidades ordenada por los campos indicados.
     *
     * @param fieldOrders Array con los nombres de los campos por los cuales se desea ordenar.
     * @param ascOrders   Array con booleanos, indicando si la ordenación del campo correspondiente
     *                    es ascendente o no. Debe corresponder con la cantidad de datos del array de
     *                    parámetro {@code fieldOrders}.
     * @return Lista.
     */
    @Override
    public List<E> list(String[] fieldOrders, boolean[] ascOrders) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("list(").append(fieldOrders)
                    .append(",").append(ascOrders).append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows()).toString());
        }
        return super.list(fieldOrders, ascOrders);
    }

    /**
     * Obtiene la lista con todas las entidades ordenada por el campo indicado.
     *
     * @param setRange   Si es verdadero, limita la cantidad del resultado.
     * @param fieldOrder Nombre del campo por el cual se desea ordenar.
     * @return Lista.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<E> list(boolean setRange, String fieldOrder, boolean ascOrder) {
        return list(createCriteria(), fieldOrder, ascOrder, setRange);
    }

    /**
     * Obtiene la lista con todas las entidades obtenida por el {@link Criteria} ordenada por el campo indicado.
     *
     * @param criteria   Criteria original.
     * @param fieldOrder Nombre del campo por el cual se desea ordenar.
     * @param ascOrder   Indica si se desea ordenar de forma ascendente o no.
     * @param setRange   Si es verdadero, limita la cantidad del resultado.
     * @return Lista.
     */
    private List<E> list(Criteria criteria, String fieldOrder, boolean ascOrder, boolean setRange) {
        return list(addOrder(criteria, fieldOrder, ascOrder), setRange);
    }

    /**
     * Obtiene la lista con todas las entidades ordenadas por los campos indicados.
     *
     * @param setRange    No se aplica.
     * @param fieldOrders Array con los nombres de los campos por los cuales se desea ordenar.
     * @param ascOrders   Array con booleanos, indicando si la ordenación del campo correspondiente
     *                    es ascendente o no. Debe corresponder con la cantidad de datos del array de
     *                    parámetro {@code fieldOrders}.
     * @return Lista.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<E> list(boolean setRange, String[] fieldOrders, boolean[] ascOrders) {
        return super.list(fieldOrders, ascOrders);
    }

    /**
     * Obtiene la lista con todas las entidades.
     *
     * @return Lista.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<E> list() {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("list():").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows()).toString());
        }
        return super.list();
    }

    /**
     * Obtiene una el {@code Criteria} y devuelve la lista con entidades. Aplica paginado.
     *
     * @param setRange Si es verdadero, limita la cantidad del resultado.
     * @return Lista de entidades o vacío.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<E> list(boolean setRange) {
        return list(createCriteria(), setRange);
    }

    public ResultSet executeQuery(final Connection connection, String query, boolean limitResults, Object... params) throws SQLException {
        if (limitResults) {
            query = setRangeResult(query);
        }
        return super.executeQuery(connection, query, params);
    }

    @Override
    public ResultSet listTable(final Connection connection, String tableName, String where, String orderBy, Object... params) {
        String sWhere = StringUtils.isEmpty(where) ? "" : new StringBuilder(" WHERE ").append(where).toString();
        String sOrderBy = StringUtils.isEmpty(orderBy) ? "" : new StringBuilder(" ORDER BY ").append(orderBy).toString();
        String query = new StringBuilder("SELECT * FROM ").append(tableName).append(sWhere).append(sOrderBy).toString();
        try {
            return executeQuery(connection, query, true,  params);
        } catch (Throwable t) {
            String message = new StringBuilder("No se pudo realizar la consulta ")
                    .append(query).append(". Posiblemente no existe la tabla ")
                    .append(tableName).toString();
            throw new IllegalArgumentException(message, t);
        }
    }

    /**
     * Obtiene una el {@code Criteria} y devuelve la instancia {@code T} con entidades.
     * Aplica paginado.
     *
     * @param <E>      Tipo de retorno.
     * @param criteria Criteria original.
     * @param setRange Si es verdadero, limita la cantidad del resultado.
     * @return Instancia de {@code <T>} con datos o vacía.
     */
    @SuppressWarnings("unchecked")
    protected <E> List<E> list(Criteria criteria, boolean setRange) {
        if (setRange) setRangeResult(criteria);
        return list(criteria);
    }

    /**
     * @return el maxRows
     */
    @Override
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * @param maxRows el maxRows a establecer
     */
    @Override
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * Establece la propiedad rango de registro inicial.
     *
     * @param firstRow el rango a establecer
     */
    @Override
    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    /**
     * Obtiene la propiedad rango de registro inicial.
     */
    @Override
    public int getFirstRow() {
        return firstRow;
    }

    @Override
    public String getCurrentDiscriminatorValue() {
        return super.getDiscriminatorOrEmpty(getPersistentClass());
    }

    @Override
    public E getClassNewInstanceFromDiscriminator(Object discriminator) throws Exception {
        return super.getClassNewInstanceFromDiscriminator(getPersistentClass(), discriminator);
    }

    @Override
    public String getDiscriminator() throws Exception {
        return super.getDiscriminator(getPersistentClass());
    }

    @Override
    public <S extends E> String getCurrentDiscriminatorValue(Class<S> clazz) {
        return super.getDiscriminatorOrEmpty(clazz);
    }

    @Override
    public <S extends E> String getDiscriminatorFromSubclass(Class<S> subclass) throws Exception {
        return super.getDiscriminator(subclass);
    }

    @Override
    public Class<E> getClassFromDiscriminator(Object discriminator) throws Exception {
        return super.getClassFromDiscriminator(getPersistentClass(), discriminator);
    }

    /**
     * Returns all persistent instances of the persistent class whose given
     * property is equals to the value passed as parameter.
     *
     * @param name  name of the property
     * @param value value of the property
     * @return result list
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<E> find(String name, Object value) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(name)
                    .append(",").append(value).append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.find(name, value);
    }

    /**
     * Returns all persistent instances of the persistent class whose given
     * property is equals to the value passed as parameter.
     * The result is ordered by the given property.
     *
     * @param name           name of the property
     * @param value          value of the property
     * @param field          name of the field for ordering
     * @param ascendingOrder order ascending or descending
     * @return result list
     */
    @Override
    public List<E> find(String name, Object value, String field, boolean ascendingOrder) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(name)
                    .append(",").append(value).append(",").append(field)
                    .append(",").append(ascendingOrder).append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.find(name, value, new String[]{field},
                new boolean[]{ascendingOrder});
    }

    /**
     * Returns all persistent instances of the persistent class whose given
     * property is equals to the value passed as parameter.
     * The result is ordered by the given properties.
     *
     * @param name            name of the property
     * @param value           value of the property
     * @param fields          name of the fields for ordering
     * @param ascendingOrders order ascending or descending. The dimensions must
     *                        the same that the array {@code fields}
     * @return result list
     */
    @Override
    public List<E> find(String name, Object value, String[] fields,
                        boolean[] ascendingOrders) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(name)
                    .append(",").append(value).append(",").append(fields)
                    .append(",").append(ascendingOrders).append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.find(name, value, fields, ascendingOrders);
    }

    /**
     * Returns all persistent instances of the persistent class whose given
     * properties are equals to the values passed as parameter.
     *
     * @param map map with the properties
     * @return result list
     */
    @Override
    public List<E> find(Map<String, Object> map) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(map).append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findDefault(map);
    }

    /**
     * Returns all persistent instances of the persistent class whose given
     * properties are equals to the values passed as parameter.
     * The result is ordered by the given properties.
     *
     * @param map             map with the properties
     * @param fields          name of the fields for ordering
     * @param ascendingOrders order ascending or descending. The dimensions must
     *                        the same that the array {@code fields}
     * @return result list
     */
    @Override
    public List<E> find(Map<String, Object> map, String[] fields,
                        boolean[] ascendingOrders) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(map).append(",")
                    .append(fields).append(",").append(ascendingOrders)
                    .append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        Map<String, Object> finalMap = map;
        String[] finalOrderFields = fields;
        boolean[] finalAscendingOrders = ascendingOrders;
        Criteria criteria = addMapFilters(createCriteria(), finalMap);
        return list(criteria, finalOrderFields, finalAscendingOrders);
    }

    /**
     * Busca según map de filtros. Aplica paginado.
     *
     * @param setRange Si es verdadero, limita la cantidad del resultado.
     * @param map      Mapa de filtros.
     * @return Lista de entidades o vacío.
     */
    @Override
    public List<E> find(boolean setRange, Map<String, Object> map) {
        return list(findCriteria(map), setRange);
    }

    /**
     * Returns the unique persistent instance of the persistent class whose given
     * properties are equals to the values passed as parameter.
     *
     * @param map map with the properties
     * @return single instance
     */
    @Override
    public E findUnique(Map<String, Object> map) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("findUnique(").append(map)
                    .append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findUniqueDefault(map);
    }

    /**
     * Returns all persistent instances of the persistent class whose given
     * properties are equals to the values passed as parameter.
     * The result is ordered by the given property.
     *
     * @param map            map with the properties
     * @param field          name of the field for ordering
     * @param ascendingOrder order ascending or descending
     * @return result list
     */
    @Override
    public List<E> find(Map<String, Object> map, String field, boolean ascendingOrder) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(map).append(",")
                    .append(field).append(",").append(ascendingOrder)
                    .append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findDefault(map, field, ascendingOrder);
    }

    /**
     * Obtiene todas las instancias de T cuyas propiedades concuerden
     * con el map. Aplica paginado.
     *
     * @param setRange       Si es verdadero, limita la cantidad del resultado.
     * @param map            Mapa de filtros.
     * @param field          Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder Indica si se desea ordenar de forma ascendente o no.
     * @return Lista de entidades o vacío.
     */
    @Override
    public List<E> find(boolean setRange, Map<String, Object> map,
                        String field, boolean ascendingOrder) {
        return list(addOrder(findCriteria(map), field, ascendingOrder), setRange);
    }

    /**
     * Obtiene todas las entidades paginadas (página y cantidad por página
     * dispuestas por los últimos parámetros) que cumplan según el map,
     * ordenados por el campo indicado de forma ascendente o descendente.
     *
     * @param map            Mapa de filtros por el cual se buscará.
     * @param orderField     Nombre del campo por el cual se desea ordenar.
     * @param ascendingOrder Indica si se desea ordenar de forma ascendente o no.
     */
    @Override
    public List<E> find(Map<String, Object> map, String orderField, boolean ascendingOrder,
                        int firstResult, int maxResults) {
        Criteria criteria = addOrder(findCriteria(map), orderField, ascendingOrder);
        return list(criteria, firstResult, maxResults);
    }

    /**
     * Retorna todas las entidades creadas en un período dado, cumpliendo con un filtro
     * de clase de entidad, sin paginado.
     *
     * @param tipoEntidad Map con el tipo de entidad.
     * @param fechaCampo  Nombre de la propiedad fecha.
     * @param fechaDesde  Fecha desde.
     * @param fechaHasta  Fecha hasta.
     * @return Lista de entidad o vacío.
     */
    @Override
    public List<? extends E> find(Map<String, Object> tipoEntidad, String fechaCampo,
                                  Calendar fechaDesde, Calendar fechaHasta) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(tipoEntidad).append(",")
                    .append(fechaCampo).append(",").append(fechaDesde).append(",")
                    .append(fechaHasta).append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findByPeriod(tipoEntidad, fechaCampo, fechaDesde, fechaHasta);
    }

    /**
     * Retorna todas las entidades creadas en un período dado, cumpliendo con un filtro
     * de clase de entidad. Aplica paginado.
     *
     * @param setRange    Si es verdadero, limita la cantidad del resultado.
     * @param tipoEntidad Map con el tipo de entidad.
     * @param fechaCampo  Nombre de la propiedad fecha.
     * @param fechaDesde  Fecha desde.
     * @param fechaHasta  Fecha hasta.
     * @return Lista de entidad o vacío.
     */
    @Override
    public List<E> find(boolean setRange, Map<String, Object> tipoEntidad, String fechaCampo,
                        Calendar fechaDesde, Calendar fechaHasta) {
        return list(findCriteria(tipoEntidad, fechaCampo, fechaDesde, fechaHasta), setRange);
    }


    /**
     * Retorna todas las entidades creadas en un período dado, cumpliendo con un filtro
     * de clase de entidad, ordenadas, sin paginado.
     *
     * @param tipoEntidad    Map con el tipo de entidad.
     * @param fechaCampo     Nombre de la propiedad fecha.
     * @param fechaDesde     Fecha desde.
     * @param fechaHasta     Fecha hasta.
     * @param orderField     Campo para ordenar.
     * @param ascendingOrder Indica orden ascendente.
     * @return Lista de entidad o vacío.
     */
    @Override
    public List<E> find(Map<String, Object> tipoEntidad, String fechaCampo,
                        Calendar fechaDesde, Calendar fechaHasta, String orderField,
                        boolean ascendingOrder) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(tipoEntidad).append(",")
                    .append(fechaCampo).append(",").append(fechaDesde).append(",")
                    .append(fechaHasta).append(",").append(orderField).append(",")
                    .append(ascendingOrder).append("):").append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findByPeriod(tipoEntidad, fechaCampo, fechaDesde, fechaHasta, orderField, ascendingOrder);
    }

    /**
     * Retorna todas las entidades creadas en un período dado, cumpliendo con un filtro
     * de clase de entidad, ordenadas. Aplica paginado.
     *
     * @param setRange       Si es verdadero, limita la cantidad del resultado.
     * @param tipoEntidad    Map con el tipo de entidad.
     * @param fechaCampo     Nombre de la propiedad fecha.
     * @param fechaDesde     Fecha desde.
     * @param fechaHasta     Fecha hasta.
     * @param orderField     Campo para ordenar.
     * @param ascendingOrder Indica orden ascendente.
     * @return Lista de entidad o vacío.
     */
    @Override
    public List<E> find(boolean setRange, Map<String, Object> tipoEntidad, String fechaCampo,
                        Calendar fechaDesde, Calendar fechaHasta, String orderField,
                        boolean ascendingOrder) {
        return list(addOrder(findCriteria(tipoEntidad, fechaCampo, fechaDesde, fechaHasta),
                orderField, ascendingOrder), setRange);
    }

    /**
     * Fusiona la instancia pasada por parámetro.
     *
     * @param obj Objeto a fusionar.
     * @return Instancia fusionada.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T merge(T obj) {
        return (T) super.mergeObject(obj);
    }

    /**
     * Returns all persistent instances of the persistent class filtered by the
     * map and the given sub-criteria parameters.
     *
     * @param map            map with the properties
     * @return result list
     */
    @Override
    public List<E> findByCriteriaAndSubCriteriaParams(Map<String, Object> map, Class clazzFilter,
                                                          String paramSubCriteria, String paramMainSubCriteria) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("find(").append(map).append("):")
                    .append(getPersistentClass().getSimpleName())
                    .append("; maxRows=").append(getMaxRows())
                    .toString());
        }
        return super.findByCriteriaAndSubCriteriaParams(getPersistentClass(), map, clazzFilter,
                paramSubCriteria, paramMainSubCriteria);
    }
}
