/*
 * Abstract Hibernate DAO base that builds Criteria queries for the entity fixed by a subclass's
 * createCriteria(), adding restrictions, ordering and paging, and runs them through list().
 * Map-driven filters pass through addMapFilters, then addPropertyExpressionRestriction, then
 * createAliases and getRestrictionsFromFilters. One Set of paths is shared per query, so each
 * association alias is created only once. The class also offers plain JDBC helpers, discriminator
 * lookups on single-table persisters, and lazy initialization with optional slow-load logging
 * driven by the lazyLoadThresholdMs system property. Most methods call
 * sessionFactory.getCurrentSession(), so they must run where a current session is bound.
 */
package com.brinovik.common.dao.impl;

import com.brinovik.app.manager.Basic;
import com.brinovik.app.manager.BasicId;
import com.brinovik.app.manager.HibernateUtil;
import com.brinovik.common.dao.BaseDAO;
import com.brinovik.common.dao.CachedResultSet;
import com.brinovik.common.dao.PropertyAliasHelper;
import com.brinovik.ftweb.domain.manager.IlikeFilter;
import com.brinovik.ftweb.domain.manager.MultiIlikeFilter;
import com.brinovik.ftweb.domain.manager.NotFilter;
import com.brinovik.ftweb.domain.manager.NullFilter;
import com.brinovik.ftweb.domain.manager.OrFilter;
import com.brinovik.ftweb.domain.manager.OverlapFilter;
import com.brinovik.ftweb.domain.manager.PeriodFilter;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.LazyInitializationException;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.internal.CriteriaImpl;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Subclasses decide the root entity by implementing createCriteria(); the helpers that take no
 * Session or Class all start from it.
 */
public abstract class BaseAnyClassDAOHibernate implements BaseDAO {
	/**
	 * Read once when the class loads; a value of 0, a negative value or an unparsable value turns
	 * off the timing in initialize().
	 */
	private static final long LAZY_LOAD_THRESHOLD_MS = resolveLazyLoadThresholdMs();
	/**
	 * Caps how many stack frames callerFrame() inspects when it looks for the caller to report.
	 */
	private static final int LAZY_LOAD_STACK_DEPTH = 120;

	protected transient Logger logger = Logger.getLogger(getClass());

	@Autowired
	protected SessionFactory sessionFactory;

	/**
	 * Lets code outside autowiring set or replace the factory that every session lookup here uses.
	 */
	public void inyectarSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	protected abstract Criteria createCriteria();

	/**
	 * String ids go through createCriteria() with an equality on "id", so the root comes from the
	 * subclass and clazz is not used; uniqueResult() fails if more than one row matches. Other ids
	 * use session.get, which returns null when no row exists.
	 */
	protected <E> E findById(Class<E> clazz, Serializable id) {
		if (id instanceof String) {
			Criteria criteria = createCriteria();
			criteria.add(Restrictions.eq("id", id));
			return (E) criteria.uniqueResult();
		}
		Session session = sessionFactory.getCurrentSession();
		return (E) session.get(clazz, id);
	}

	protected <E> List<E> findByName(String nombre, boolean caseSensitive, boolean like) {
		Criteria criteria = findByNameCriteria(nombre, caseSensitive, like);
		return list(criteria);
	}

	/**
	 * Adds an equality on nodoCreacion.id on top of the name pattern, so both conditions must
	 * hold.
	 */
	protected <E> Criteria findByNameCriteria(String nombre, Long creationNodeId, boolean caseSensitive, boolean like) {
		return findByNameCriteria(nombre, caseSensitive, like).add(Restrictions.eq("nodoCreacion.id", creationNodeId));
	}

	/**
	 * Only a trailing wildcard is ever added. For example, nombre "ana" with like=true becomes
	 * "ana%" (a prefix match), and with like=false it stays "ana". It still goes through
	 * LIKE/ILIKE, so any % or _ already inside nombre still act as wildcards.
	 */
	protected <E> Criteria findByNameCriteria(String nombre, boolean caseSensitive, boolean like) {
		if (caseSensitive) {
			return findByLikeCriteria("nombre", nombre + (like ? "%" : ""));
		} else {
			return findByILikeCriteria("nombre", nombre + (like ? "%" : ""));
		}
	}

	/**
	 * Same as findByNameCriteria, but like=true wraps both sides: "ana" becomes "%ana%", which
	 * matches the name anywhere in the text.
	 */
	protected <E> Criteria findByNameCriteriaMiddle(String nombre, boolean caseSensitive, boolean like) {
		if (caseSensitive) {
			return findByLikeCriteria("nombre", (like ? "%" : "") + nombre
					+ (like ? "%" : ""));
		} else {
			return findByILikeCriteria("nombre", (like ? "%" : "") + nombre
					+ (like ? "%" : ""));
		}
	}

	/**
	 * Adds one restriction per space-separated word and sorts case-insensitively on the same
	 * property.
	 */
	protected <E> Criteria findByPropertyCriteria(String property, String value,
			boolean caseSensitive, boolean like) {
		Criteria criteria = createCriteria();
		addRestrictions(criteria, property, value, caseSensitive, like);
		criteria.addOrder(Order.asc(property).ignoreCase());
		return criteria;
	}

	/**
	 * Each word adds its own restriction, and all of them are ANDed. For example, "juan perez"
	 * with like=false gives "juan%" and "%perez%", so the first word must start the value and the
	 * second may appear anywhere. An empty value still yields one word "" that must match. A
	 * double space yields an empty word whose pattern "%%" matches any non-null value. A null
	 * value throws on split.
	 */
	protected <E> void addRestrictions(Criteria criteria, String property, String value, boolean caseSensitive, boolean like) {
		String[] words = value.split(" ");
		boolean firstWord = true;
		boolean multipleWords = words.length > 1;
		for (String word : words) {
			String pattern = buildPattern(word, like, firstWord, multipleWords);
			if (caseSensitive) {
				criteria.add(Restrictions.like(property, pattern));
			} else {
				criteria.add(Restrictions.ilike(property, pattern));
			}
			firstWord = false;
		}
	}

	/**
	 * The first word is anchored at the start unless like is true. It gets a trailing % when like
	 * is true or when more words follow. Every later word is wrapped as %word%.
	 */
	private String buildPattern(String word, boolean like, boolean firstWord, boolean multipleWords) {
		if (firstWord) {
			return (like ? "%" : "") + word + (like || multipleWords ? "%" : "");
		}
		return "%" + word + "%";
	}

	/**
	 * Case-sensitive LIKE on one property, sorted ascending ignoring case; the caller supplies any
	 * wildcards.
	 */
	protected <E> Criteria findByLikeCriteria(String property, String value) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.like(property, value)).addOrder(
				Order.asc(property).ignoreCase());
		return criteria;
	}

	/**
	 * Case-insensitive counterpart of findByLikeCriteria.
	 */
	protected <E> Criteria findByILikeCriteria(String property, String value) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.ilike(property, value)).addOrder(
				Order.asc(property).ignoreCase());
		return criteria;
	}

	protected <E> List<E> findByIdsDefault(Collection<? extends Serializable> ids) {
		return findByIdsCriteria(ids).list();
	}

	/**
	 * If collectionToFetch is not blank, that association is loaded in the same query through a
	 * join. If Hibernate rejects the path, the error is only logged and the query still runs
	 * without the join. The ordering is applied afterwards through addOrder, which may create
	 * aliases for a dotted orderField.
	 */
	protected <E> List<E> findByIdsFetchCollection(Collection<? extends Serializable> ids, String orderField, boolean ascendingOrder, String collectionToFetch) {
		Criteria crit = findByIdsCriteria(ids);
		boolean fetch = !StringUtils.isBlank(collectionToFetch);
		if (fetch) {
			try {
				crit.setFetchMode(collectionToFetch, FetchMode.JOIN);
			} catch (HibernateException e) {
				logger.error(e.getMessage());
			}
		}
		return addOrder(crit, orderField, ascendingOrder).list();
	}

	/**
	 * Restricts the subclass root to an IN list on its "id" property.
	 */
	protected <E> Criteria findByIdsCriteria(Collection<? extends Serializable> ids) {
		return createCriteria().add(Restrictions.in("id", ids));
	}

	protected <E> List<E> findBySQLRestriction(String sqlRestriction, Object... params) {
		return list(findBySQLRestrictionCriteriaDefault(sqlRestriction, params));
	}

	protected <E> Criteria findBySQLRestrictionCriteriaOrderedDefault(String sqlRestriction, String orderField, boolean ascendingOrder, Object... params) {
		Criteria criteria = findBySQLRestrictionCriteriaDefault(sqlRestriction, params);
		return addOrder(criteria, orderField, ascendingOrder);
	}

	protected <E> Criteria findBySQLRestrictionCriteriaOrdered(Session session, Class<E> clazz, String sqlRestriction, String orderField, boolean ascendingOrder, Object... params) {
		Criteria criteria = findBySQLRestrictionCriteria(session, clazz, sqlRestriction, params);
		return addOrder(criteria, orderField, ascendingOrder);
	}

	/**
	 * The Default variants start from createCriteria(); the others take an explicit session and
	 * entity class.
	 */
	protected <E> Criteria findBySQLRestrictionCriteriaDefault(String sqlRestriction, Object... values) {
		return addSQLRestriction(createCriteria(), sqlRestriction, values);
	}

	protected <E> Criteria findBySQLRestrictionCriteria(Session session, Class<E> clazz, String sqlRestriction, Object... values) {
		return addSQLRestriction(createCriteria(session, clazz), sqlRestriction, values);
	}

	/**
	 * Turns the varargs into a list so both overloads share one implementation.
	 */
	protected Criteria addSQLRestriction(Criteria criteria, String sqlRestriction, Object... values) {
		return addSQLRestriction(criteria, sqlRestriction, Arrays.asList(values));
	}

	/**
	 * With values, each ? in the SQL fragment is bound in order using the Types from getTypes.
	 * Without values, the fragment is added as literal SQL, so it must not contain placeholders.
	 */
	@SuppressWarnings("deprecation")
	protected Criteria addSQLRestriction(Criteria criteria, String sqlRestriction, List<Object> values) {
		Criterion restriction;
		if (values != null && !values.isEmpty()) {
			Type[] types = getTypes(values);
			restriction = Restrictions.sqlRestriction(sqlRestriction, values.toArray(), types);
		} else {
			restriction = Restrictions.sqlRestriction(sqlRestriction);
		}
		return criteria.add(restriction);
	}

	/**
	 * String values get StringType. Any other value gets the Type that HibernateUtil.entity
	 * returns for its runtime class in the current session. A null element fails at getClass(), so
	 * every value must be non-null.
	 */
	private Type[] getTypes(List<Object> values) {
		List<Type> types = new ArrayList<Type>(values.size());
		for (Object o : values) {
			if (o instanceof String) {
				types.add(StringType.INSTANCE);
			} else {
				types.add(HibernateUtil.entity(sessionFactory.getCurrentSession(), o.getClass()));
			}
		}
		return types.toArray(new Type[values.size()]);
	}

	/**
	 * Runs the HQL "from <class name>" and returns Query.iterate() over every instance of the
	 * class.
	 */
	protected <E> Iterator<E> iterate(Class<E> clazz) {
		Session session = sessionFactory.getCurrentSession();
		return session.createQuery("from " + clazz.getName()).iterate();
	}

	protected <E> List<E> list(String orderField, boolean ascendingOrder) {
		return list(addOrder(createCriteria(), orderField, ascendingOrder));
	}

	protected <E> List<E> list(Criteria criteria, String[] orderFields, boolean[] ascendingOrders) {
		return list(addOrders(criteria, orderFields, ascendingOrders));
	}

	protected <E> List<E> list(String[] orderFields, boolean[] ascendingOrders) {
		Criteria criteria = addOrders(createCriteria(), orderFields, ascendingOrders);
		return list(criteria);
	}

	protected <E> List<E> list() {
		return list(createCriteria());
	}

	protected <E> List<E> list(Criteria criteria) {
		return criteria.list();
	}

	/**
	 * Values of firstRow or maxRows at or below zero leave that limit unset; see setRangeResult.
	 */
	protected <E> List<E> list(Criteria criteria, int firstRow, int maxRows) {
		return list(setRangeResult(criteria, firstRow, maxRows));
	}

	/**
	 * Binds params by position starting at 1 and returns the affected row count. The statement is
	 * closed by try-with-resources, but the connection is left open for the caller.
	 */
	public Integer executeUpdate(Connection connection, String sqlSentence, Object... params) throws SQLException {
		try (PreparedStatement pst = connection.prepareStatement(sqlSentence)) {
			for (int i = 0; i < params.length; i++) {
				pst.setObject(i + 1, params[i]);
			}
			return pst.executeUpdate();
		}
	}

	/**
	 * With no params, or a null array, a plain Statement runs the SQL as it is; otherwise a
	 * PreparedStatement binds params from index 1. The statement is closed in finally once rs has
	 * been wrapped in CachedResultSet, so callers receive the wrapper and never the raw result
	 * set.
	 */
	public ResultSet executeQuery(Connection connection, String sqlQuery, Object... params) throws SQLException {
		ResultSet rs;
		Statement st = null;
		try {
		if (params != null && params.length > 0) {
			PreparedStatement pst = connection.prepareStatement(sqlQuery);
			st = pst;
			for (int i = 0; i < params.length; i++) {
				pst.setObject(i + 1, params[i]);
			}
			rs = pst.executeQuery();
		} else {
			st = connection.createStatement();
			rs = st.executeQuery(sqlQuery);
		}
		rs = new CachedResultSet(rs);
		} finally {
			if (st != null) {
				st.close();
			}
		}
		return rs;
	}

	/**
	 * JDBC metadata treats tableName as a search pattern, so _ or % could match other tables. The
	 * equalsIgnoreCase check accepts only the exact name in any case. A null connection returns
	 * false, and a SQLException is rethrown as HibernateException.
	 */
	@Override
	public boolean tableExists(Connection connection, String tableName) throws HibernateException {
		String currentTableName;
		if (connection != null) {
			try (ResultSet tables = connection.getMetaData().getTables(null, null, tableName, null)) {
				while (tables.next()) {
					currentTableName = tables.getString("TABLE_NAME");
					if (currentTableName.equalsIgnoreCase(tableName)) {
						return true;
					}
				}
				return false;
			} catch (SQLException e) {
				throw new HibernateException(e);
			}
		}
		return false;
	}

	/**
	 * Flushing first writes pending changes to the database; clearing without a flush drops them.
	 * Either way, every entity the session holds becomes detached.
	 */
	@Override
	public void clearSession(boolean withFlush) {
		Session session = sessionFactory.getCurrentSession();
		if (withFlush) {
			session.flush();
		}
		session.clear();
	}

	/**
	 * Any failure returns "" instead of throwing: an unmapped class, metadata that is not a
	 * SingleTableEntityPersister, or a null lookup. getDiscriminator is the variant that throws.
	 */
	protected <E> String getDiscriminatorOrEmpty(Class<E> clazz) {
		try {
			SingleTableEntityPersister persister = (SingleTableEntityPersister) sessionFactory.getClassMetadata(clazz);
			return persister.getDiscriminatorSQLValue();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null when the discriminator maps to no subclass. Otherwise the subclass needs an
	 * accessible no-argument constructor for newInstance().
	 */
	protected <E> E getClassNewInstanceFromDiscriminator(Class<E> clazz, Object discriminator) throws Exception {
		Class<E> subClass = getClassFromDiscriminator(clazz, discriminator);
		if (subClass == null) {
			return null;
		}
		return subClass.newInstance();
	}

	/**
	 * Asks the single-table persister of clazz which subclass name belongs to the discriminator
	 * value, then loads that class by name. A blank name gives null.
	 */
	@SuppressWarnings("unchecked")
	protected <E> Class<E> getClassFromDiscriminator(Class<E> clazz, Object discriminator) throws Exception {
		SingleTableEntityPersister persister = (SingleTableEntityPersister) sessionFactory.getClassMetadata(clazz);
		String className = persister.getSubclassForDiscriminatorValue(discriminator);
		if (StringUtils.isBlank(className)) {
			return null;
		}
		return (Class<E>) Class.forName(className);
	}

	protected <E> String getDiscriminator(Class<E> clazz) throws Exception {
		SingleTableEntityPersister persister = (SingleTableEntityPersister) sessionFactory.getClassMetadata(clazz);
		return persister.getDiscriminatorSQLValue();
	}

	/**
	 * Each call starts a fresh alias-path set, because the criteria is new.
	 */
	protected <E> List<E> find(String propertyExpression, Object value) {
		Criteria criteria = createCriteria();
		addPropertyExpressionRestriction(criteria, propertyExpression, value, new HashSet<String>());
		return list(criteria);
	}

	protected <E> List<E> find(String propertyExpression, Object value, String[] orderFields, boolean[] ascendingOrders) {
		Criteria criteria = createCriteria();
		addPropertyExpressionRestriction(criteria, propertyExpression, value, new HashSet<String>());
		return list(criteria, orderFields, ascendingOrders);
	}

	protected <E> List<E> findDefault(Map<String, Object> map) {
		return list(findCriteria(map));
	}

	protected <E> E findUniqueDefault(Map<String, Object> map) {
		return (E) findCriteria(map).uniqueResult();
	}

	protected <E> List<E> findDefault(Map<String, Object> map, String orderField, boolean ascendingOrder) {
		return list(addOrder(findCriteria(map), orderField, ascendingOrder));
	}

	/**
	 * The session and class are explicit here, so the root is clazz rather than the subclass's
	 * createCriteria().
	 */
	protected <E> List<E> find(Class<E> clazz, Map<String, Object> map, String[] orderFields, boolean[] ascendingOrders) {
		Session session = sessionFactory.getCurrentSession();
		return list(addOrders(findCriteria(session, clazz, map), orderFields, ascendingOrders));
	}

	protected <E> Criteria findCriteria(Map<String, Object> map) {
		return addMapFilters(createCriteria(), map);
	}

	protected <E> Criteria findCriteria(Session session, Class<E> clazz, Map<String, Object> map) {
		Criteria criteria = createCriteria(session, clazz);
		addMapFilters(criteria, map);
		return criteria;
	}

	protected <E> List<E> findByPeriod(Map<String, Object> map, String dateField, Calendar dateFrom, Calendar dateTo) {
		return list(findCriteria(map, dateField, dateFrom, dateTo));
	}

	protected <E> List<E> findByPeriod(Map<String, Object> map, String dateField, Calendar dateFrom, Calendar dateTo, String orderField, boolean ascendingOrder) {
		return list(addOrder(findCriteria(map, dateField, dateFrom, dateTo), orderField, ascendingOrder));
	}

	/**
	 * Both calendars are cloned, so the caller's objects are not changed, and both are truncated
	 * to midnight. The upper bound is moved to the next midnight and compared with "<". For
	 * example, from day D at 15:30 to day D+2 at 09:00 becomes ">= D 00:00" and "< D+3 00:00",
	 * covering whole days at both ends. The paths set is shared with the map filters, so an alias
	 * the date field needs is not created twice. Null calendars throw on clone.
	 */
	protected <E> Criteria findCriteria(Map<String, Object> map, String dateField, Calendar dateFrom, Calendar dateTo) {
		Criteria criteria = createCriteria();
		Set<String> paths = new HashSet<String>();
		addMapFilters(criteria, map, paths);

		Calendar desdeAux = (Calendar) dateFrom.clone();
		desdeAux = DateUtils.truncate(desdeAux, Calendar.DATE);
		Calendar hastaAux = (Calendar) dateTo.clone();
		hastaAux = DateUtils.truncate(hastaAux, Calendar.DATE);
		hastaAux.add(Calendar.DATE, 1);

		String dateAlias = createAliases(criteria, dateField, paths);

		criteria.add(Restrictions.ge(dateAlias, desdeAux));
		criteria.add(Restrictions.lt(dateAlias, hastaAux));
		return criteria;
	}

	protected Criteria addMapFilters(Criteria criteria, Map<String, Object> map) {
		return addMapFilters(criteria, map, new HashSet<String>());
	}

	/**
	 * A null map leaves the criteria unchanged. Every entry is ANDed, and a null value means IS
	 * NULL rather than "no filter".
	 */
	protected Criteria addMapFilters(Criteria criteria, Map<String, Object> map, Set<String> paths) {
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String propertyExpression = entry.getKey();
				Object value = entry.getValue();
				addPropertyExpressionRestriction(criteria, propertyExpression, value, paths);
			}
			return criteria;
		}
		return criteria;
	}

	/**
	 * OrFilter and OverlapFilter carry their own property names, so the map key is not used for
	 * them. NotFilter negates the restriction built from its inner expression. A filter that
	 * yields no restriction, such as an empty PeriodFilter, adds nothing rather than an empty
	 * condition.
	 */
	protected Criteria addPropertyExpressionRestriction(Criteria criteria, String propertyExpression, Object value, Set<String> paths) {
		Criterion criterion;
		if (value instanceof OrFilter) {
			criterion = getOrFilterRestriction(criteria, (OrFilter) value, paths);
		} else if (value instanceof OverlapFilter) {
			criterion = getOverlapFilterRestriction(criteria, (OverlapFilter) value, paths);
		} else {
			String propertyAlias = createAliases(criteria, propertyExpression, paths);
			if (value instanceof NotFilter) {
				Criterion restrictionsFromFilters = getRestrictionsFromFilters(((NotFilter)value).getExpression(), propertyAlias);
				criterion =  restrictionsFromFilters != null ? Restrictions.not(restrictionsFromFilters) : null;
			} else {
				criterion = getRestrictionsFromFilters(value, propertyAlias);
			}
		}
		if (criterion != null) {
			criteria.add(criterion);
		}
		return criteria;
	}

	/**
	 * PropertyAliasHelper maps each association path in the expression to an alias and gives back
	 * the expression rewritten against those aliases. The paths set stops repeats within one
	 * build, and aliasExists also catches aliases already on the criteria, for example from
	 * addOrder. Hibernate rejects a second alias on the same association path.
	 */
	private String createAliases(Criteria criteria, String propertyExpression, Set<String> paths) {
		PropertyAliasHelper helper = new PropertyAliasHelper(propertyExpression);
		helper.getPathAlias().forEach((String path, String alias) -> {
			if (!paths.contains(path)) {
				paths.add(path);
				if (!aliasExists(criteria, path, alias)) {
					criteria.createAlias(path, alias);
				}
			}
		});
		return helper.getNewExpression();
	}

	/**
	 * Each condition gets its own aliases and restriction, and the results are ORed. Conditions
	 * that produce nothing are dropped. If none remain, null is returned so that no always-false
	 * empty disjunction is added.
	 */
	private Criterion getOrFilterRestriction(Criteria criteria, OrFilter orFilter, Set<String> paths) {
		Disjunction disjunction = Restrictions.disjunction();
		boolean hasConditions = false;
		for (Map.Entry<String, Object> condition : orFilter.getConditions().entrySet()) {
			String propertyAlias = createAliases(criteria, condition.getKey(), paths);
			Criterion criterion = getRestrictionsFromFilters(condition.getValue(), propertyAlias);
			if (criterion != null) {
				disjunction.add(criterion);
				hasConditions = true;
			}
		}
		return hasConditions ? disjunction : null;
	}

	/**
	 * A record spanning [start, end] overlaps the filter's [from, to] when start <= to and end >=
	 * from. A null start or end counts as open. For example, with only from set, the result is
	 * "end IS NULL OR end >= from". With neither bound set, null is returned.
	 */
	private Criterion getOverlapFilterRestriction(Criteria criteria, OverlapFilter overlapFilter, Set<String> paths) {
		Conjunction conjunction = Restrictions.conjunction();
		boolean hasConditions = false;
		if (overlapFilter.getTo() != null) {
			String startAlias = createAliases(criteria, overlapFilter.getStartProperty(), paths);
			conjunction.add(openEndedOr(startAlias, Restrictions.le(startAlias, overlapFilter.getTo())));
			hasConditions = true;
		}
		if (overlapFilter.getFrom() != null) {
			String endAlias = createAliases(criteria, overlapFilter.getEndProperty(), paths);
			conjunction.add(openEndedOr(endAlias, Restrictions.ge(endAlias, overlapFilter.getFrom())));
			hasConditions = true;
		}
		return hasConditions ? conjunction : null;
	}

	/**
	 * Treats a null boundary column as unbounded, so open-ended records still match.
	 */
	private Criterion openEndedOr(String propertyAlias, Criterion comparison) {
		return Restrictions.or(Restrictions.isNull(propertyAlias), comparison);
	}

	/**
	 * Null gives IS NULL; a Collection gives IN; a PeriodFilter gives an inclusive between, or a
	 * one-sided ge/le when one end is missing. NullFilter chooses IS NULL or IS NOT NULL.
	 * IlikeFilter gives one ILIKE, and MultiIlikeFilter ORs one ILIKE per expression. Anything
	 * else gives equality. An empty period, a null ilike expression or an empty expression list
	 * returns null.
	 */
	private Criterion getRestrictionsFromFilters(Object value, String propertyAlias) {
		Criterion criterion;
		if (value != null) {
			if (value instanceof Collection<?>) {
				criterion = Restrictions.in(propertyAlias, (Collection<?>) value);
			} else if (value instanceof PeriodFilter) {
				PeriodFilter period = (PeriodFilter) value;
				if (period.getFrom() != null && period.getTo() != null) {
					criterion = Restrictions.between(propertyAlias, period.getFrom(), period.getTo());
				} else if (period.getFrom() != null) {
					criterion = Restrictions.ge(propertyAlias, period.getFrom());
				} else if (period.getTo() != null) {
					criterion = Restrictions.le(propertyAlias, period.getTo());
				} else {
					criterion = null;
				}
			} else if (value instanceof NullFilter) {
				NullFilter nullFilter = (NullFilter) value;
				if (nullFilter.isNull()) {
					criterion = Restrictions.isNull(propertyAlias);
				} else {
					criterion = Restrictions.isNotNull(propertyAlias);
				}
			} else if (value instanceof IlikeFilter) {
				IlikeFilter ilikeFilter = (IlikeFilter) value;
				if (ilikeFilter.getExpression() != null) {
					criterion = Restrictions.ilike(propertyAlias, ilikeFilter.getExpression());
				} else {
					criterion = null;
				}
			} else if (value instanceof MultiIlikeFilter) {
				MultiIlikeFilter multi = (MultiIlikeFilter) value;
				List<String> expressions = multi.getExpressions();
				if (expressions == null || expressions.isEmpty()) {
					criterion = null;
				} else {
					Disjunction disjunction = Restrictions.disjunction();
					for (String expr : expressions)
						disjunction.add(Restrictions.ilike(propertyAlias, expr));
					criterion = disjunction;
				}
			} else {
				criterion = Restrictions.eq(propertyAlias, value);
			}
		} else {
			criterion = Restrictions.isNull(propertyAlias);
		}
		return criterion;
	}

	/**
	 * Needs the root CriteriaImpl; another Criteria implementation fails the cast. Only the
	 * association path of each existing subcriteria is compared; newAlias takes no part in the
	 * check.
	 */
	private boolean aliasExists(Criteria criteria, String associationPath, String newAlias) {
		CriteriaImpl criteriaImpl = (CriteriaImpl) criteria;
		@SuppressWarnings("unchecked")
		Iterator<CriteriaImpl.Subcriteria> it = criteriaImpl.iterateSubcriteria();
		boolean aliasAlreadyExists = false;
		while (it.hasNext()) {
			CriteriaImpl.Subcriteria subCriteria = it.next();
			if (associationPath.equals(subCriteria.getPath())) {
				aliasAlreadyExists = true;
				break;
			}
		}
		return aliasAlreadyExists;
	}

	protected Criteria createCriteria(Session session, Class<?> clazz) {
		return session.createCriteria(clazz);
	}

	protected Criteria addOrder(Criteria criteria, String orderField) {
		return addOrder(criteria, orderField, true);
	}

	/**
	 * Creates any missing aliases for a dotted field such as an association property, then orders
	 * on the rewritten expression. These aliases are not recorded in a paths set, so later filters
	 * rely on aliasExists to avoid duplicating them.
	 */
	protected Criteria addOrder(Criteria criteria, String orderField, boolean ascendingOrder) {
		PropertyAliasHelper helper = new PropertyAliasHelper(orderField);
		helper.getPathAlias().forEach((path, alias) -> {
			if (!aliasExists(criteria, path, alias)) {
				criteria.createAlias(path, alias);
			}
		});
		String newOrderFieldExpression = helper.getNewExpression();
		if (ascendingOrder) {
			return criteria.addOrder(Order.asc(newOrderFieldExpression));
		}
		return criteria.addOrder(Order.desc(newOrderFieldExpression));
	}

	/**
	 * A null ascendingOrders means every field sorts ascending. Otherwise it must be at least as
	 * long as orderFields. Earlier fields take precedence.
	 */
	private <E> Criteria addOrders(Criteria criteria, String[] orderFields, boolean[] ascendingOrders) {
		for (int i = 0; i < orderFields.length; i++) {
			criteria = addOrder(criteria, orderFields[i], ascendingOrders != null ? ascendingOrders[i] : true);
		}
		return criteria;
	}

	/**
	 * The row-count projection is set on the passed criteria itself, so reusing that criteria
	 * afterwards returns the count rather than entities.
	 */
	protected int count(Criteria criteria) {
		return ((Number) criteria.setProjection(Projections.rowCount()).uniqueResult()).intValue();
	}

	/**
	 * Zero or negative values leave the corresponding limit unset, so (0, 0) returns every row.
	 */
	protected Criteria setRangeResult(Criteria criteria, int firstRow, int maxRows) {
		if (firstRow > 0) {
			criteria.setFirstResult(firstRow);
		}
		if (maxRows > 0) {
			criteria.setMaxResults(maxRows);
		}
		return criteria;
	}

	protected Query setRangeResult(Query query, int firstRow, int maxRows) {
		if (firstRow > 0) {
			query.setFirstResult(firstRow);
		}
		if (maxRows > 0) {
			query.setMaxResults(maxRows);
		}
		return query;
	}

	/**
	 * Appends the clauses as text. For example, firstRow 20 and maxRows 10 give "... offset 20
	 * limit 10"; a value at or below zero omits its clause.
	 */
	protected String setRangeResult(String sqlQuery, int firstRow, int maxRows) {
		if (firstRow > 0) {
			sqlQuery = sqlQuery + " offset " + firstRow;
		}
		if (maxRows > 0) {
			sqlQuery = sqlQuery + " limit " + maxRows;
		}
		return sqlQuery;
	}

    /**
     * A null array gives ""; a null element fails on toString().
     */
    protected String join(String separator, Object[] items) {
        if (items == null) {
            return "";
        }
        return Arrays.stream(items).map(Object::toString).collect(Collectors.joining(separator));
    }

	@Override
	public boolean checkLazyCollection(Collection<?> collection) {
		try {
			collection.iterator().hasNext();
		} catch (LazyInitializationException e) {
			return false;
		}
		return true;
	}

	/**
	 * The parent is reattached with a NONE lock so the proxy can load through the current session.
	 * If reattachment fails, the failure is only logged and initialization is still attempted.
	 * Timing and slow-load reporting happen only when the threshold is positive; for example, a
	 * threshold of 500 logs any load taking 500 ms or more.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public void initialize(Object parent, Object proxy) {
		// No inicializar el proxy si no existe
		if (proxy == null) {
			return;
		}
		// No inicializar el proxy si ya esta inicializado
		if (Hibernate.isInitialized(proxy)) {
			return;
		}
		if (this.logger.isDebugEnabled()) {
			this.logger.debug("initialize(" + parent.getClass().getSimpleName() + "," + proxy.getClass().getSimpleName() + ")");
		}
		Session session = this.sessionFactory.getCurrentSession();
		try {
			session.buildLockRequest(LockOptions.NONE).lock(parent);
		} catch (Exception e) {
			this.logger.warn("No se pudo obtener la cerradura (lock) sobre el modelo persistente " + parent.getClass().getCanonicalName(), e);
		}
		if (LAZY_LOAD_THRESHOLD_MS <= 0) {
			Hibernate.initialize(proxy);
			return;
		}
		long inicio = System.currentTimeMillis();
		Hibernate.initialize(proxy);
		long transcurrido = System.currentTimeMillis() - inicio;
		if (transcurrido >= LAZY_LOAD_THRESHOLD_MS) {
			reportarCargaLazyLenta(parent, proxy, transcurrido);
		}
	}

	/**
	 * A missing property defaults to "0", and a non-numeric value also gives 0; both disable the
	 * timing.
	 */
	private static long resolveLazyLoadThresholdMs() {
		try {
			return Long.parseLong(System.getProperty("lazyLoadThresholdMs", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Logged at info level together with the first application frame found by callerFrame(), so
	 * slow loads can be traced to their caller.
	 */
	private void reportarCargaLazyLenta(Object parent, Object proxy, long transcurrido) {
		this.logger.info("CARGA LAZY LENTA " + transcurrido + " ms"
				+ " - " + parent.getClass().getSimpleName() + "," + proxy.getClass().getSimpleName()
				+ " en " + callerFrame());
	}

	// Primer marco de la pila que no pertenece al JDK, a los frameworks, a proxies ni a esta clase
	private String callerFrame() {
		// Frame 0 is Thread.getStackTrace itself and is skipped by the "java." prefix. The "$$"
		// check skips generated proxy classes. If no frame qualifies within the first
		// LAZY_LOAD_STACK_DEPTH frames, "desconocido" is returned.
		StackTraceElement[] frames = Thread.currentThread().getStackTrace();
		int limite = Math.min(frames.length, LAZY_LOAD_STACK_DEPTH);
		for (int i = 0; i < limite; i++) {
			String clase = frames[i].getClassName();
			if (clase.startsWith("java.")
					|| clase.startsWith("sun.reflect.")
					|| clase.startsWith("jdk.internal.reflect.")
					|| clase.startsWith("org.springframework.")
					|| clase.startsWith("org.hibernate.")
					|| clase.startsWith("com.sun.proxy.")
					|| clase.contains("$$")
					|| clase.equals(BaseAnyClassDAOHibernate.class.getName())) {
				continue;
			}
			return frames[i].getClassName() + "." + frames[i].getMethodName() + ":" + frames[i].getLineNumber();
		}
		return "desconocido";
	}

	/**
	 * Null counts as not initialized. Persistent collections report wasInitialized(); for any
	 * other object, Hibernate.isInitialized decides, and it treats plain non-proxy objects as
	 * initialized.
	 */
	@Override
	public boolean isInitialized(Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof PersistentCollection) {
			PersistentCollection pc = (PersistentCollection) object;
			return pc.wasInitialized();
		}
		return Hibernate.isInitialized(object);
	}

	@Override
	public boolean contains(Object entity) {
		Session session = this.sessionFactory.getCurrentSession();
		return session.contains(entity);
	}

	/**
	 * merge copies the state onto a managed instance and returns that instance; the argument stays
	 * detached, so callers must use the returned object.
	 */
	protected Object mergeObject(Object object) {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug("mergeObject(" + object.getClass().getSimpleName() + ")");
		}
		Session session = this.sessionFactory.getCurrentSession();
		return session.merge(object);
	}

	/**
	 * Reads the database clock rather than the JVM clock, then converts it to a Calendar in the
	 * JVM's default time zone.
	 */
	public Calendar getCurrentTimeStamp() {
		Session session = sessionFactory.getCurrentSession();
		Timestamp timeStamp = (Timestamp) session.createSQLQuery( "select current_timestamp" ).uniqueResult();
		Calendar currentTime = GregorianCalendar.getInstance();
		currentTime.setTimeInMillis(timeStamp.getTime());
		
		return currentTime;
	}

	@Override
	public Calendar getCurrentDBTimeStamp() {
		Session session = sessionFactory.getCurrentSession();
        Timestamp timeStamp = (Timestamp) session.createSQLQuery("select current_timestamp").uniqueResult();
		Calendar currentTime = GregorianCalendar.getInstance();
		currentTime.setTimeInMillis(timeStamp.getTime());
		
		return currentTime;
	}
	
	@Override
	public String getDBVersion() {
		Session session = sessionFactory.getCurrentSession();
        return (String) session.createSQLQuery("select version()").uniqueResult();
	}

	@Override
	public <E extends BasicId> List<Long> getIds(Collection<E> entities) {
		if (entities == null) {
			return null;
		}
		return entities.stream().filter(Objects::nonNull).map(BasicId::getId).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Keeps only the non-null elements with a non-null id, in their original order. A null or
	 * empty input gives an empty list and never null.
	 */
	protected <T extends Basic> List<T> getPersisted(Collection<T> list) {
		List<T> persistedList = new ArrayList<T>(list != null ? list.size() : 0);
		if (list != null && !list.isEmpty()) {
			for (T t : list) {
				if (t != null && t.getId() != null){
					persistedList.add(t);
				}
			}
			return persistedList;
		} else {
			return persistedList;
		}
	}
	
	/**
	 * Applies the map filters on classManager, then keeps only the rows whose paramMainSubCriteria
	 * value appears among the paramSubCriteria values of classFilter.
	 */
	protected <E> List<E> findByCriteriaAndSubCriteriaParams(Class<E> classManager,Map<String, Object> map, Class classFilter, String paramSubCriteria, String paramMainSubCriteria){
		Session session = sessionFactory.getCurrentSession();
		Criteria criteria = findCriteria(session, classManager, map);
		addSubcriteria(criteria, classFilter, paramSubCriteria, paramMainSubCriteria);
		return list(criteria);
	}
	
	protected <E> void addSubcriteria(Criteria criteriaMain, Class<E> classFilter,
			
			String paramSubCriteria,String paramMainSubCriteria){
		// The subquery carries no restrictions, so it projects paramSubCriteria from every
		// classFilter row.
		DetachedCriteria subquery = DetachedCriteria.forClass(classFilter).setProjection(Projections.property(paramSubCriteria));
		criteriaMain.add(Subqueries.propertyIn(paramMainSubCriteria, subquery));
	}

}
