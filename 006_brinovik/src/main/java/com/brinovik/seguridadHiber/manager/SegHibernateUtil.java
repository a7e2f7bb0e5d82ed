/*
 * Keeps its own SessionFactory field in place of the base class's: getSessionFactory returns
 * whatever setSessionFactory last stored, and null before any call.
 */
package com.brinovik.seguridadHiber.manager;

import com.brinovik.app.manager.HibernateUtil;

import org.hibernate.SessionFactory;

public class SegHibernateUtil extends HibernateUtil
{
    private SessionFactory sf;
    
    @Override
    public SessionFactory getSessionFactory()
    {
        return sf;
    }
    
    @Override
    public void setSessionFactory(SessionFactory sf)
    {
        this.sf = sf;
    }
}
