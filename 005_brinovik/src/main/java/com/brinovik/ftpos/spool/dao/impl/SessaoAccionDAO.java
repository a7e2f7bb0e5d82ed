/*
 * Provides Hibernate data access for SessaoAccion records. Generic create, update and delete come
 * from the base DAO; this class adds one query that loads the actions belonging to a given Sessao
 * through the current session.
 */
package com.brinovik.ftpos.spool.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.spool.dao.ISessaoAccionDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.SessaoAccion;

import java.util.List;

import org.hibernate.Session;

public class SessaoAccionDAO extends BaseMutableDAOHibernate<Long, SessaoAccion>
		implements ISessaoAccionDAO {

	@Override
	public Class<SessaoAccion> getPersistentClass() {
		return SessaoAccion.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SessaoAccion> getAccions(Sessao sessao) {
		Session session = sessionFactory.getCurrentSession();
		// The join fetch loads each action's sessao in the same query, so that association is
		// already initialized when it is read after the session closes. setEntity binds the
		// parameter by the entity's identifier. getCurrentSession needs a session bound to the
		// current context, normally opened by a surrounding transaction.
		return (List<SessaoAccion>) session.createQuery("from SessaoAccion accion join fetch accion.sessao " + "where  accion.sessao = :sessao").setEntity("sessao", sessao).list();
	}

}
