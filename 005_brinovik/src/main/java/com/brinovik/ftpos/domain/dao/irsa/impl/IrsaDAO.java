/*
 * Runs the database function f_irsa_shopping as a native SQL query on the current Hibernate
 * session and returns its rows as strings. The class is marked transactional, so each call runs
 * inside a Spring-managed transaction, and getCurrentSession relies on that transaction to find a
 * bound session.
 */
package com.brinovik.ftpos.domain.dao.irsa.impl;

import com.brinovik.ftpos.domain.dao.irsa.IIrsaDAO;

import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.type.DateType;
import org.hibernate.type.LongType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class IrsaDAO implements IIrsaDAO {


	/**
	 * Spring injects this field, and only the current session is taken from it, so no session is
	 * opened or closed here.
	 */
	@Autowired
	protected SessionFactory sessionFactory;

	@SuppressWarnings("unchecked")
	@Override
	public List<String> geDatosAGrabar(Long idEntidad, Long idTipoOperacion, Date fechaDesde, Date fechaHasta) throws HibernateException{
    	List<String> result = null;
    	Session session = sessionFactory.getCurrentSession();
    	// The function's arguments are bound by name instead of being concatenated into the SQL
    	// text.
    	SQLQuery query = session.createSQLQuery("select * from f_irsa_shopping(:idNodo, :idOperacion, :fechaDesde, :fechaHasta); ");
    	// Explicit Hibernate types fix the SQL type of each parameter, even when the value passed
    	// is null.
    	query.setParameter("idNodo", idEntidad, LongType.INSTANCE);
    	query.setParameter("idOperacion", idTipoOperacion, LongType.INSTANCE);
    	// DateType binds an SQL DATE, so any time of day in fechaDesde or fechaHasta is dropped
    	// before the function sees it.
    	query.setParameter("fechaDesde", fechaDesde, DateType.INSTANCE);
    	query.setParameter("fechaHasta", fechaHasta, DateType.INSTANCE);
    	
    	// The unchecked cast assumes each row is a single scalar string; a function result with
    	// several columns would come back as Object arrays instead.
    	result = query.list();
    	return result;
    }

	
}
