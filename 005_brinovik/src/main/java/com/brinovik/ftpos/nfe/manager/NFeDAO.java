/*
 * Hibernate DAO for NFe keyed by String. getNFes returns every NFe row through an unfiltered,
 * unordered HQL query in the current session.
 */
package com.brinovik.ftpos.nfe.manager;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.nfe.NFe;

import java.util.List;

import org.hibernate.Session;

public class NFeDAO extends BaseMutableDAOHibernate<String, NFe> implements INFeDAO
{
    @Override
    public List<NFe> getNFes()
    {
        Session session = sessionFactory.getCurrentSession();
        return session.createQuery("from NFe nota").list();
    }

    @Override
    public Class getPersistentClass()
    {
        return NFe.class;
    }

}
