/*
 * Persists and removes entities through the Hibernate session bound to the current context, which
 * every method fetches from sessionFactory instead of holding one. Saves go through saveOrMerge
 * unless an insert is forced. Most single and batch methods skip objects for which
 * Nullable.isNullObject is true. flush, evict, clear and refresh let callers control when pending
 * changes reach the database and which objects stay in the session.
 */
package com.brinovik.common.dao.impl;

import com.brinovik.app.manager.Basic;
import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.Nullable;

import java.io.Serializable;
import java.util.Collection;

import org.hibernate.NonUniqueObjectException;
import org.hibernate.Session;

/**
 * Adds write operations to the read-only base DAO, with key type K and entity type E.
 */
public abstract class BaseMutableDAOHibernate<K extends Serializable, E> extends BaseImmutableDAOHibernate<K, E> implements BaseMutableDAO<K, E> {

	@Override
	public void save(E entity) {
		if (!Nullable.isNullObject(entity)) {
			// Delegates with forceInsert false, so a plain save uses saveOrUpdate or a merge
			// rather than a forced insert.
			save(entity, false);
		}
	}

	@Override
	public void save(E entity, boolean forceInsert) {
		if (Nullable.isNullObject(entity)) return;
		if (logger.isDebugEnabled()) {
			// The id suffix is added only for Basic entities whose id is set, so a new Basic
			// entity logs as "save(X,forceInsert=false)" with no Id part.
			String id = (entity instanceof Basic && ((Basic) entity).getId() != null) ? new StringBuilder(" Id=").append(((Basic) entity).getId()).toString() : "";
			logger.debug(new StringBuilder("save(").append(entity.getClass().getSimpleName()).append(",forceInsert=").append(forceInsert).append(")").append(id).toString());
		}
		Session session = sessionFactory.getCurrentSession();
		// session.save always schedules an INSERT, even when the entity already carries an id.
		if (forceInsert) {
			session.save(entity);
		}
		else {
			saveOrMerge(session, entity);
		}
	}

	/**
	 * saveOrUpdate, or, when a query of this transaction already read the same row into another object ("a
	 * different object with the same identifier value was already associated with the session"), a merge
	 * onto the session's instance, which is thus saved.
	 */
	private void saveOrMerge(Session session, Object object) {
		try {
			session.saveOrUpdate(object);
		} catch (NonUniqueObjectException e) {
			merge(object);
		}
	}

	@Override
	public void save(Collection<? extends E> entities) {
		// Logs only the class of the first element, so a mixed collection is reported under that
		// one class name.
		if (logger.isDebugEnabled() && entities != null && !entities.isEmpty())
			logger.debug(new StringBuilder("save(").append(entities.iterator().next().getClass().getSimpleName()).append(" x ").append(entities.size()).append(")").toString());
		Session session = sessionFactory.getCurrentSession();
		// The collection must not be null, because iterating over null throws a
		// NullPointerException.
		for (E entity : entities) {
			if (!Nullable.isNullObject(entity)) {
				saveOrMerge(session, entity);
			}
		}
	}
	
	@Override
	public void saveAditionalObjects(Collection<?> objects) {
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("saveAditionalObjects(").append(objects.size()).append(" objects)").toString());
		Session session = sessionFactory.getCurrentSession();
		for (Object object : objects) {
			if (!Nullable.isNullObject(object)) {
				saveOrMerge(session, object);
			}
		}
	}

	@Override
	public void deleteAditionalObjects(Collection<?> objects) {
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("deleteAditionalObjects(").append(objects.size()).append(" objects)").toString());
		Session session = sessionFactory.getCurrentSession();
		for (Object object : objects) {
			// Unlike the save methods, these deletes are not merged, so each object is handed
			// straight to session.delete.
			if (!Nullable.isNullObject(object)) session.delete(object);
		}
	}

	@Override
	public void delete(E entity) {
		if (logger.isDebugEnabled()) {
			String id = (entity instanceof Basic && ((Basic) entity).getId() != null) ? new StringBuilder(" Id=").append(((Basic) entity).getId()).toString() : "";
			logger.debug(new StringBuilder("delete(").append(entity.getClass().getSimpleName()).append(")").append(id).toString());
		}
		Session session = sessionFactory.getCurrentSession();
		if (!Nullable.isNullObject(entity)) session.delete(entity);
	}

	@Override
	public void delete(Collection<? extends E> entities) {
		if (logger.isDebugEnabled() && entities != null && !entities.isEmpty())
			logger.debug(new StringBuilder("delete(").append(entities.iterator().next().getClass().getSimpleName()).append(" x ").append(entities.size()).append(")").toString());
		Session session = sessionFactory.getCurrentSession();
		for (E entity : entities) {
			if (!Nullable.isNullObject(entity)) session.delete(entity);
		}
	}

	@Override
	public void deleteById(K id) {
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("deleteById(").append(id).append(")").toString());
		Session session = sessionFactory.getCurrentSession();
		// Deletes whatever object findById returns for the id.
		session.delete(findById(id));
	}
	
	/**
	 * Sincroniza los cambios pendientes de la sesión actual con la base de datos.
	 */
	@Override
	public void flush() {
		Session session = sessionFactory.getCurrentSession();
		// Pending inserts, updates and deletes are written to the database here and not only at
		// commit.
		session.flush();
	}

	/**
	 * Removes the given object from the persistence context
	 * removes the specified entity from the session. Pending saves or updates are not synchronized to the database
	 */
	@Override
	public void evict(Object entity) {
		if (entity != null && !Nullable.isNullObject(entity)) {
			Session session = sessionFactory.getCurrentSession();
			session.evict(entity);
		}
	}

	@Override
	public void clear() {
		Session session = sessionFactory.getCurrentSession();
		// Detaches every object from the session, and changes that have not been flushed are
		// dropped.
		session.clear();
	}
	
	@Override
	public void refresh(Object entity) {
		if (!Nullable.isNullObject(entity)) {
			Session session = sessionFactory.getCurrentSession();
			// Reloads the entity's state from the database, overwriting any changes made to it in
			// memory.
			session.refresh(entity);
		}
	}	

}
