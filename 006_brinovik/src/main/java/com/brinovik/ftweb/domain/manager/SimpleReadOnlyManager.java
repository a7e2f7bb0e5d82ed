/*
 * Wraps a typed DAO of long-keyed entities behind a read-only manager. Almost every query method
 * forwards to getDao() under Spring transactions that join a running transaction if there is one
 * and otherwise run without one. The DAO must be injected through setDao, which rejects a DAO
 * whose persistent class differs from the type given to the constructor. Paginated searches first
 * ask the DAO for the ordered ids of every match, slice the requested page from that id list, and
 * load the page's entities in chunks of at most 30000 ids, returning the total match count with
 * them. The manager also collects exceptions per instance, which callers drain with popExceptions
 * or getExceptions, and leaves getConnection for subclasses to supply, since listTable and
 * tableExists depend on it.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.common.dao.BaseImmutableDAO;
import com.brinovik.ftweb.app.manager.BasicNodo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implements the methods to search and list entities through the DAO, adding transactionality to them.
 * @param <T> the entity type handled by the manager
 */
@Transactional
public class SimpleReadOnlyManager<T> implements IBasicReadOnlyManager<T>, IExceptionsHandler  {
	
	/**
	 * Created from the runtime class, so subclasses log under their own class name; transient
	 * keeps it out of Java serialization.
	 */
	protected transient Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Only setDao assigns this, after checking its persistent class against type; getIds reads it
	 * directly without the check in getDao.
	 */
	private BaseImmutableDAO<Long, T> dao;
	protected Class<T> type;
	
    @Autowired
    private IFiltroPorNodoManager filtroPorNodoManager;
	
	/**
	 * Created lazily by addException and set back to null when read or cleared, so null means
	 * nothing has been recorded.
	 */
	private List<Exception> exceptions;
	/**
	 * Upper bound on ids per DAO call in fetchElementsInChunks; the older getPage overload uses
	 * its own literal of the same value.
	 */
	protected static final int CHUNK_SIZE = 30000;

	public SimpleReadOnlyManager(Class<T> _type) {
		this.type = _type;
	}

	/**
	 * Repeats the type comparison on every access but only logs a mismatch; the DAO is returned
	 * either way.
	 */
	public BaseImmutableDAO<Long, T> getDao(){
		if(!this.dao.getPersistentClass().equals(type))
			logger.error(new StringBuilder("DAO:").append(this.dao.getPersistentClass().getName()).append(" - MAN: ").append(type.getName()).toString());
		return this.dao;
	}
	public void setDao(BaseImmutableDAO<Long, T> dao){
		if(dao.getPersistentClass().equals(type))
			this.dao = dao;
		else{
			// Thrown before assignment, so a DAO whose persistent class differs from type is never
			// stored and the previous DAO stays in place.
			throw new RuntimeException(new StringBuilder("El tipo del DAO: ").append(dao.getPersistentClass().getName()).append(" no coincide con el del Manager: ").append(type.getName()).toString());
		}
	}

	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public T findById(Long id){
		return  getDao().findById(id);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByIds(Long... ids){
		return  getDao().findByIds(ids);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByIds(Collection<Long> ids){
		return  getDao().findByIds(ids);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByIds(Collection<Long> ids, String orderField){
		return  findByIds(ids,orderField, true);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByIds(Collection<Long> ids, String orderField, boolean ascendingOrder){
		return  getDao().findByIds(ids, orderField, ascendingOrder);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> list(){
		return getDao().list();
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> list(String orderField){
		return list(orderField, true);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> list(String[] orderFields){
		return list(orderFields, null);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> list(String orderField, boolean ascendingOrder){
		return getDao().list(orderField, ascendingOrder);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> list(String[] orderFields, boolean[] ascendingOrders){
		return getDao().list(orderFields, ascendingOrders);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public ResultSet listTable(String tableName, String where, String orderBy, Object ... params){
		// Gets a connection from getConnection, which throws unless a subclass overrides it, and
		// hands it to the DAO without closing it here.
		return getDao().listTable(getConnection(), tableName, where, orderBy, params);
	}
	protected Connection getConnection(){
		// The base implementation always fails, so listTable and tableExists only work in
		// subclasses that override this method.
		throw new IllegalAccessError("Implementar este método en la subclase!");
	}
	@Override
	public String printResultSet(ResultSet data) throws SQLException{
		StringBuffer sb = new StringBuffer();
		// Output is the tab-separated column names, then one tab-separated line per row, then the
		// count. Two rows print as "ID\tNAME\n1\tA\n2\tB\n2 rows.", and nulls print as "null"
		// through StringBuffer.append(Object).
		int columnCount = data.getMetaData().getColumnCount();
		String columnName;
		//column titles
		for (int c = 1; c <= columnCount; c++){
			columnName = data.getMetaData().getColumnName(c);
			sb.append(columnName);	
			if(c < columnCount)sb.append('\t');
		}
		sb.append('\n');
		Object obj;
		int rows = 0;
		// Rewinds so every row is printed even if the cursor has already moved; JDBC throws
		// SQLException here for forward-only result sets.
		data.beforeFirst();
		while(data.next()){
			rows++;
			for (int c = 1; c <= columnCount; c++){
				obj = data.getObject(c);
				sb.append(obj);	
				if(c < columnCount)sb.append('\t');
			}
			sb.append('\n');
		}
		sb.append(rows).append(" rows.");
		return sb.toString();
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public boolean tableExists(String tableName){
		// try-with-resources closes the connection after the check.
		try(Connection connection = getConnection()){
			return getDao().tableExists(connection, tableName);
		}catch(Throwable t){
			logger.warn(new StringBuilder("No se pudo obtener si la tabla ").append(tableName).append(" existe.").toString());
		}
		return false;
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByName(String nombre){
		return getDao().findByName(nombre);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByName(String nombre, Long nodeId){
		return getDao().findByName(true, nombre, nodeId);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByNameLike(String nombre, Map<String, Object> map){
		return getDao().findByNameLike(true, nombre, map);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByNameIlike(String nombre, Map<String, Object> map){
		return getDao().findByNameIlike(true, nombre, map);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public PaginatedResult<T> findByNameExpressionPaginated(String nombre, Map<String, Object> map, String orderField, boolean ascendingOrder, int firstResult, int maxResults){
		// The DAO returns the ids of every match, already ordered; getPage loads only the
		// requested slice of them as entities.
		List<Long> idsElementosEncontrados = getDao().findIdsByNameIlike(nombre, map, orderField, ascendingOrder);
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, getDao());
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public PaginatedResult<T> findByPropertyExpressionPaginated(String property, String value, Map<String, Object> map, String orderField, boolean ascendingOrder, int firstResult, int maxResults, boolean caseSensitive, boolean like){
		List<Long> idsElementosEncontrados = getDao().findIdsByProperty(property, value, map, orderField, ascendingOrder, caseSensitive, like);
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, getDao());
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public PaginatedResult<T> findByExpressionPaginated(Map<String, Object> map, String orderField, boolean ascendingOrder, int firstResult, int maxResults){
		List<Long> idsElementosEncontrados = getDao().findIdsByExpression(map, orderField, ascendingOrder);
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, getDao());
	}

	protected <R> PaginatedResult<R> getPage(List<Long> idsElementos, String orderField, boolean ascendingOrder, int firstResult, int maxResults, BaseImmutableDAO<Long, R> dao) {
		return getPage(idsElementos, orderField, ascendingOrder, firstResult, maxResults, dao, null);
	}
	
	protected <R> PaginatedResult<R> getPage(List<Long> idsElementos, PaginationConstraints paginationConstraints, BaseImmutableDAO<Long, R> dao) {
		return getPage(idsElementos, paginationConstraints, dao, null);
	}
	
	/**
	 * The returned total is the count of all ids, not the size of the page.
	 */
	protected <R> PaginatedResult<R> getPage(List<Long> idsElementos, String orderField, boolean ascendingOrder, int firstResult, int maxResults, BaseImmutableDAO<Long, R> dao, String collectionToFetch) {
		int cantidadElementosEncontrados = idsElementos.size();
		// maxResults == -1 requests every element
		if(maxResults == -1) {
			firstResult = 0;
			maxResults = cantidadElementosEncontrados;
		}else {
			// Turns maxResults into an exclusive end index. With firstResult 20 and maxResults 10
			// it becomes 30; with 25 ids, toIndex is clamped to 25 and the page holds ids 20 to
			// 24.
			maxResults += firstResult;
		}
		int toIndex = cantidadElementosEncontrados < maxResults ? cantidadElementosEncontrados : maxResults;
		// Clamps the start so subList never gets from > to: firstResult 40 with 25 ids gives
		// fromIndex 25 and an empty slice.
		int fromIndex = firstResult <= toIndex ? firstResult : toIndex;
		List<Long> idsElementosPedidos = idsElementos.subList(fromIndex, toIndex);
		Collection<R> elementos;
		if(cantidadElementosEncontrados > 0) {
			elementos = new ArrayList<>(cantidadElementosEncontrados);
			int chunkSize = 30000;
			AtomicInteger counter = new AtomicInteger();
			// Groups the page ids by position, using a running counter divided by the chunk size
			// as the key (0, 1, 2, …). For 70000 ids this makes batches of 30000, 30000 and 10000,
			// so there are three DAO calls.
			Collection<List<Long>> idsElementosPedidosBatches = idsElementosPedidos.stream()
			        .collect(Collectors.groupingBy(it -> counter.getAndIncrement() / chunkSize))
			        .values();
			for (List<Long> batch : idsElementosPedidosBatches) {
				elementos.addAll(dao.findByIds(batch, orderField, ascendingOrder, collectionToFetch));
			}
		}else {
			// Only when there are no ids at all does the result hold an empty HashSet; a non-empty
			// id list with an empty page gives an empty ArrayList.
			elementos = new HashSet<R>();
		}
		return new PaginatedResult<>(Long.valueOf(cantidadElementosEncontrados), elementos);
	}
	
	/**
	 * Gets the paginated results of the entities with the specified ids
	 * @param elementIds Collection of entity Ids that will be paginated
	 * @param paginationConstraints first result, max results and ordering of the page
	 * @param dao DAO used to load the entities
	 * @param collectionToFetch collection to fetch along with the entities
	 * @return the Paginated results of the entities with the given Ids
	 */
	protected <R> PaginatedResult<R> getPage(List<Long> elementIds, PaginationConstraints paginationConstraints, BaseImmutableDAO<Long, R> dao, String collectionToFetch) {
	    int totalElements = elementIds.size();
	    final List<Long> paginatedIds = getPaginatedIds(elementIds, paginationConstraints);
	    // Skips the DAO when there are no ids; an empty page from non-empty ids still goes to
	    // fetchElementsInChunks, which then makes no calls.
	    final Collection<R> elements = totalElements > 0 ? fetchElementsInChunks(paginatedIds, dao, paginationConstraints, collectionToFetch) : Collections.emptySet();
	    return new PaginatedResult<>(paginationConstraints, Long.valueOf(totalElements), elements);
	}
	
	  private List<Long> getPaginatedIds(List<Long> elementIds, PaginationConstraints paginationConstraints) {
	        int fromIndex = paginationConstraints.getFirstResult();
	        // With 25 ids, first 20 and max 10 give indexes 20 to 25. There is no special case for
	        // -1 here: first 0 and max -1 give toIndex -1, and the page is empty.
	        int toIndex = Math.min(fromIndex + paginationConstraints.getMaxResults(), elementIds.size());
	        // A start at or past the end yields an empty list instead of an exception from
	        // subList.
	        return fromIndex < toIndex ? elementIds.subList(fromIndex, toIndex) : Collections.emptyList();
	    }

	    private <R> Collection<R> fetchElementsInChunks(List<Long> ids, BaseImmutableDAO<Long, R> dao, PaginationConstraints paginationConstraints, String collectionToFetch) {
	        List<R> elements = new ArrayList<>();
	        // Walks the ids in steps of CHUNK_SIZE, and the last chunk takes the remainder. For
	        // example, 70000 ids give calls for 0–30000, 30000–60000 and 60000–70000, whose
	        // results are appended in that order.
	        for (int i = 0; i < ids.size(); i += CHUNK_SIZE) {
	            int end = Math.min(i + CHUNK_SIZE, ids.size());
	            List<Long> batch = ids.subList(i, end);
	            elements.addAll(dao.findByIds(batch, paginationConstraints.getOrderField(), paginationConstraints.getAscendingOrder(), collectionToFetch));
	        }
	        return elements;
	    }
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByNameLike(String nombre, Long nodeId){
		return getDao().findByNameLike(true, nombre, nodeId);
	}
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByNameIlike(String nombre){
		// Delegates to the DAO's one-argument findByNameLike.
		return getDao().findByNameLike(nombre);
	}
	@Override
	public void setMaxRows(int maxRows){
		getDao().setMaxRows(maxRows);
	}
	@Override
	public void setFirstRow(int firstRow){
		getDao().setFirstRow(firstRow);
	}
	@Override
	public void clearSession(boolean withFlush){
		getDao().clearSession(withFlush);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public Iterator<T> iterate(){
		return getDao().iterate();
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(String propertyExpression, Object value){
		return getDao().find(propertyExpression, value);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(String propertyExpression, Object value , String orderField, boolean ascendingOrder){
		return getDao().find(propertyExpression, value, orderField, ascendingOrder);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(String propertyExpression, Object value , String[] orderFields, boolean[] ascendingOrders){
		return getDao().find(propertyExpression, value, orderFields, ascendingOrders);
	}
	@Override
	public Map<String, Object> map(Object ... keyValue) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Reads the arguments as key/value pairs: map("name", "x", "node", 5) gives two entries.
		// An odd count throws ArrayIndexOutOfBoundsException on the missing value, a non-String
		// key throws ClassCastException, and a repeated key keeps its last value.
		for(int i = 0; i < keyValue.length; i+=2){
			map.put((String)keyValue[i], keyValue[i+1]);
		}
		return map;
	}

	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(Map<String, Object> map) {
		return getDao().find(map);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public T findUnique(Map<String, Object> map){
		return getDao().findUnique(map);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(Map<String, Object> map, String orderField) {
		return find(map, orderField, true);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(Map<String, Object> map, String[] orderFields, boolean[] ascendingOrders) {
		return getDao().find(map, orderFields, ascendingOrders);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(Map<String, Object> map, String orderField, boolean ascendingOrder) {
		return getDao().find(map, orderField, ascendingOrder);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(Map<String, Object> map, String orderField, boolean ascendingOrder, int maxResults) {
		// Sets paging on the DAO before the query; the first row is reset to 0 so an earlier
		// setFirstRow call does not shift this result.
		setFirstRow(0);
		setMaxRows(maxResults);
		return getDao().find(true, map, orderField, ascendingOrder);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(Map<String, Object> map, String orderField, boolean ascendingOrder, int firstResult, int maxResults) {
		return getDao().find(map, orderField, ascendingOrder, firstResult, maxResults);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<? extends T> find(Map<String, Object> map, String dateField, Calendar dateFrom, Calendar dateTo) {
		return getDao().find(map, dateField, dateFrom, dateTo);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(Map<String, Object> map, String dateField, Calendar dateFrom, Calendar dateTo, String orderField) {
		return find(map, dateField, dateFrom, dateTo, orderField, true);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> find(Map<String, Object> map, String dateField, Calendar dateFrom, Calendar dateTo, String orderField, boolean ascendingOrder) {
		return getDao().find(map, dateField, dateFrom, dateTo, orderField, ascendingOrder);
	}
	
	protected void addException(Exception e) {
		if(this.exceptions == null)
			this.exceptions = new ArrayList<Exception>();
		this.exceptions.add(e);
	}	
	protected void removeException(Exception e) {
		if(this.exceptions != null)
			this.exceptions.remove(e);
	}
	@Override
	public List<Exception> popExceptions() {
		// Same as getExceptions: returns the recorded list and clears it, giving null when nothing
		// was recorded.
		return getExceptions();
	}	
	@Override
	public List<Exception> getExceptions() {
		List<Exception> retval = this.exceptions;
		// Hands the list to the caller and drops the reference, so each recorded exception is
		// returned once.
		this.exceptions = null;
		return retval;
	}	
	@Override
	public void clearExceptions() {
		this.exceptions = null;
	}	
	@Override
	public boolean hasExceptions() {
		if(this.exceptions == null) return false;
		// An existing but emptied list, for example after removeException, also counts as having
		// no exceptions.
		if(this.exceptions.size() == 0) return false;
		return true;
	}
	
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public void initialize(Object parent, Object proxy) {
		getDao().initialize(parent, proxy);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public boolean isInitialized(Object object) {
		return getDao().isInitialized(object);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public boolean isTransient(Object entity) {
		// An entity that the DAO's contains does not report counts as transient.
		return !getDao().contains(entity);
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public <E> E merge(E object) {
		// Returns the argument unchanged; no DAO call is made.
		return object;
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public Calendar getCurrentDBTimeStamp() {
		return getDao().getCurrentDBTimeStamp();
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public String getDBVersion() {
		return getDao().getDBVersion();
	}
	@Override
	public <E extends BasicNodo> List<Long> getIds(Collection<E> entities){
		// Uses the field directly, skipping the type check and logging in getDao.
		return this.dao.getIds(entities);
	}
	@Override
	public IFiltroPorNodoManager getFiltroPorNodoManager() {
		return filtroPorNodoManager;
	}
	public void setFiltroPorNodoManager(IFiltroPorNodoManager filtroPorNodoManager) {
		this.filtroPorNodoManager = filtroPorNodoManager;
	}
	
	@Override 
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByIdsSafe(Map<String, Object> map,String orderField, Boolean ascendingOrder){
		// maxResults -1 makes getPage take every matching id, so the entities are loaded in chunks
		// of up to 30000 ids.
		PaginatedResult<T> objetos = findByExpressionPaginated(map, orderField, ascendingOrder, 0, -1);
		// Copies the page's elements into an ArrayList; this is an empty HashSet when nothing
		// matched.
		return new ArrayList<>(objetos.getResults()) ;
	}
	@Override
	@Transactional(readOnly=true,propagation=Propagation.SUPPORTS)
	public List<T> findByCriteriaAndSubCriteriaParams(Map<String, Object> map,Class classFilter, String paramSubCriteria, String paramMainSubCriteria) {
		return getDao().findByCriteriaAndSubCriteriaParams(map, classFilter, paramSubCriteria, paramMainSubCriteria);
	}
}
