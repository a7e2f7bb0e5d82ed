/*
 * Holds one static SegHibernateUtil for the security module and forwards session calls to it. One
 * of the initialize methods must run before any other call; otherwise the field is null and each
 * call fails with a NullPointerException. Calling initialize again replaces the held instance.
 */
package com.brinovik.seguridadHiber.manager;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class SegHibernateUtilWrapper
{
    private static SegHibernateUtil hu;
    
    public static SegHibernateUtil getHibernateUtil()
    {
        return hu;
    }

    public static void initialize(String cfgFile) {
		hu = new SegHibernateUtil();
		hu.initSessionFactory(cfgFile, null);
	}
    
    public static void initialize(SessionFactory sf) {
		hu = new SegHibernateUtil();
		hu.setSessionFactory(sf);
	}

    public static Session currentSession() throws HibernateException
    {
        return hu.currentSession();
    }
    
    public static boolean isNewSession()
    {
        return hu.isNewSession();
    }
    
    public static void closeSession() throws HibernateException
    {
        hu.closeSession();
    }
    
    public static String[] getEntityKeys(Class<?> clazz) throws HibernateException
    {
        return hu.getEntityKeys(clazz);
    }
    
    /**
     * This is an instance method, yet it reads the same static holder as the rest.
     */
    public SessionFactory getSessionFactory()
    {
        return hu.getSessionFactory();
    }
}
