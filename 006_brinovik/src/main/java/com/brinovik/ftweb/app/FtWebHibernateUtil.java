/*
 * Keeps the SessionFactory in this instance, and getSessionFactory returns null until
 * setSessionFactory is called.
 */
package com.brinovik.ftweb.app;

import com.brinovik.app.manager.HibernateUtil;

import org.hibernate.SessionFactory;

public class FtWebHibernateUtil extends HibernateUtil {

  private SessionFactory sf;

  @Override
  public SessionFactory getSessionFactory() {
    return sf;
  }

  @Override
  public void setSessionFactory(SessionFactory sf) {
    this.sf = sf;
  }
}
