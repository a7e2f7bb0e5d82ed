/*
 * Provides Hibernate data access for Sessao records. On top of the generic base DAO, it adds a
 * query that lists only the sessions whose aberto flag is true.
 */
package com.brinovik.ftpos.spool.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.spool.dao.ISessaoDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;

import java.util.List;

import org.hibernate.Session;

public class SessaoDAO extends BaseMutableDAOHibernate<Long, Sessao>
				implements ISessaoDAO {

	@SuppressWarnings("unchecked")
	@Override
	public List<Sessao> getSessao() {
		Session session = sessionFactory.getCurrentSession();
		// Hibernate returns an empty list, not null, when no session matches. The order of the
		// results is not fixed, because the query has no order by clause.
		return (List<Sessao>) session.createQuery("from Sessao sessao " + "where sessao.aberto is true").list();
		
	}

	@Override
	public Class<Sessao> getPersistentClass() {
		return Sessao.class;
	}
}
