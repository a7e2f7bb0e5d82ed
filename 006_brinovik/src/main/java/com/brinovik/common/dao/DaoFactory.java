/*
 * Builds a new DAO on every call for a given entity class, and wires each one with the autowired
 * Hibernate SessionFactory. Marked deprecated.
 */
package com.brinovik.common.dao;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.common.dao.impl.TipoBasicDAO;
import com.brinovik.common.dao.impl.TipoBasicNodoDAO;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class DaoFactory {
	
	
	/**
	 * Each DAO is handed this field's value at the moment it is built, so the factory must be
	 * autowired before any getter is used.
	 */
	@Autowired
	protected SessionFactory sessionFactory;
	
	
	
	
	public <T>  BaseMutableDAOHibernate<Long, T>  getDao(final Class<T> clazz){
		
		// An anonymous subclass returns the captured clazz as its persistent class. Nothing is
		// cached; each call returns a new instance.
		BaseMutableDAOHibernate<Long, T> dao = new BaseMutableDAOHibernate<Long, T>() {

			@Override
			public Class<T>  getPersistentClass() {
				return clazz;
			}
		 
		};
		
		dao.inyectarSessionFactory(sessionFactory);
		return dao;
	}
	
	
	public <T extends TipoBasic>  TipoBasicDAO<T> getTipoBasicDao(final Class<T> clazz){
		
		// The typed DAOs take the entity class through their constructor instead.
		TipoBasicDAO<T> dao = new TipoBasicDAO<T>(clazz) ;
		dao.inyectarSessionFactory(sessionFactory);
		return dao;
	}
	
	public <T extends TipoBasicNodo>  TipoBasicNodoDAO<T> getTipoBasicNodoDao(final Class<T> clazz){
		
		TipoBasicNodoDAO<T> dao = new TipoBasicNodoDAO<T>(clazz) ;
		dao.inyectarSessionFactory(sessionFactory);
		return dao;
	}
	

	

}
