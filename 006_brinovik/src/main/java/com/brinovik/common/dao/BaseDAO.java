package com.brinovik.common.dao;

import com.brinovik.app.manager.BasicId;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * These operations don't depend on an entity type. Every typed DAO inherits them through
 * BaseImmutableDAO.
 */
public interface BaseDAO {

	public Calendar getCurrentDBTimeStamp();

	/**
	 * Limpia la session, o sea, desatachea todo
	 */
	public void clearSession(boolean limpiarCache);

	/**
	 * Takes any collection, whatever its element type.
	 */
	public boolean checkLazyCollection(Collection<?> coll);

	/**
	 * Inicializa la coleccion pasada como parametro, para que no se haga un lazy load
	 */
	public void initialize(Object collectionOrProxy, Object key);

	public boolean isInitialized(Object obj);

	/**
	 * Dado un objeto dice si este se encuentra en la session de Hibernate
	 * @param o
	 * @return
	 */
	public boolean contains(Object o);

	public String getDBVersion();

	/**
	 * Devuelve una lista de ids para los objetos pasados
	 * @param collection
	 * @return la lista de ids, respetando el orden de la coll pasada.
	 */
	public <E extends BasicId> List<Long> getIds(Collection<E> collection);

	public boolean tableExists (Connection connection, String tableName)
	throws HibernateException ;
}
