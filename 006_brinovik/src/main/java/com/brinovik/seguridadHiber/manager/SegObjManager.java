/*
 * Points the inherited ObjectManagerHibernate at the security module's Hibernate setup. Both its
 * utility and its current session come from SegHibernateUtilWrapper, which must be initialized
 * first.
 */
package com.brinovik.seguridadHiber.manager;

import com.brinovik.app.manager.HibernateUtil;
import com.brinovik.app.manager.ObjectManagerHibernate;

import org.hibernate.Session;

public class SegObjManager extends ObjectManagerHibernate
{
    public SegObjManager()
    {
    }

    @Override
    public HibernateUtil getLocalHibernateUtil()
    {
        return SegHibernateUtilWrapper.getHibernateUtil();
    }
    
    @Override
    protected Session getCurrentSession() {
    	return SegHibernateUtilWrapper.currentSession();
    }
}
