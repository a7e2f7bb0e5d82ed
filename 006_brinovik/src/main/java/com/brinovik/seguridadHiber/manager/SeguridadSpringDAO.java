/*
 * Spring repository that answers security queries about users, hierarchy nodes and group action
 * permissions. Each call takes the Hibernate session bound to the current context from the
 * injected SessionFactory and passes it, with the arguments, to the injected SeguridadDAOImpl,
 * which runs the query. Most wrappers catch any exception, log it and return null, so callers
 * cannot tell a failure from an absent result. The single-argument getUsuario builds its own
 * Criteria query instead, and the copy, assign and last two query methods let exceptions reach the
 * caller. Because getCurrentSession is used, calls must run where a session is bound, such as
 * inside a Spring transaction.
 */
package com.brinovik.seguridadHiber.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegGrupoAccionPermiso;
import com.brinovik.seguridadHiber.model.SegNodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <p>Title: SeguridadSpringDAO.java </p>
 * <p>Description: Spring DAO para el Modulo Seguridad</p>
 */
@Repository("seguridadDAO")
public class SeguridadSpringDAO implements ISeguridadDAO {

	/**
	 * Transient keeps the logger out of serialized state, and getClass() makes subclasses log
	 * under their own name.
	 */
	private transient Logger m_logger = Logger.getLogger(this.getClass());

	/**
	 * sessionFactory Session Factory de Spring
	 */
	@Autowired
    protected SessionFactory sessionFactory;

	/**
	 * impl Objeto que implementa las consultas del DAO
	 */
	@Autowired
	private SeguridadDAOImpl impl;

	/**
	 * obtiene el lista de ancentros de un nodo
	 * @param _codigoJerarquico String
	 * @return List
	 */
	@Override
	public List<SegNodo> getAncestrosPorNodo(String _codigoJerarquico) throws Exception {

		// getCurrentSession is called inside the try, so a missing bound session also ends as a
		// logged error and a null return.
		try {
			return impl.getAncestrosPorNodo(sessionFactory.getCurrentSession(),_codigoJerarquico);
		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		// Reached only after a caught exception, so null here means any failure, not an empty
		// list.
		return null;
	}

	/**
	 * obtiene el lista de ancentros de un nodo
	 * @param _codigoJerarquico String
	 * @return List<String>
	 */
	@Override
	public List<String> getCodJerarquicoAncestrosPorNodo(String _codigoJerarquico) throws Exception {

		try {
			return impl.getCodJerarquicoAncestrosPorNodo(sessionFactory.getCurrentSession(), _codigoJerarquico);
		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}

	/**
	 * obtiene el objeto usuario
	 * @param aliasUsuario String
	 * @param claveUsuario String
	 * @param aliasEmpresa String
	 * @return SegUsuario
	 */
	@Override
	public SegUsuario getUsuario(String aliasUsuario, String claveUsuario,
			String aliasEmpresa) throws Exception {
		try {
			// UsuarioManagerImpl passes claveUsuario already upper-cased and run through
			// encriptarClave, and turns a null from here into a CredentialException.
			return impl.getUsuario(sessionFactory.getCurrentSession(), aliasUsuario, claveUsuario, aliasEmpresa);

		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}



	/**
	 * obtiene el objeto usuario
	 * @param idUsuario Long
	 * @return SegUsuario
	 */
	@Override
	public SegUsuario getUsuario(Long idUsuario) throws Exception {
		try {
			return impl.getUsuario(sessionFactory.getCurrentSession(), idUsuario);

		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}

	/**
	 * getObjNodo
	 * @param aliasEmpresa String
	 * @param idUsuario Long
	 * @return SegNodo
	 */
	@Override
	public SegNodo getObjNodo(String aliasEmpresa, Long idUsuario)
			throws Exception {
		try {
			return impl.getObjNodo(sessionFactory.getCurrentSession(), aliasEmpresa, idUsuario);

		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}


	/**
	 * Obtiene los permisos de un usuario
	 * @param usuario SegUsuario
	 * @return List<SegGrupoAccionPermiso>
	 */
	@Override
	public List<SegGrupoAccionPermiso> getAccionesPermiso(SegUsuario usuario) throws Exception {
		try {
			return impl.getAccionesPermiso(sessionFactory.getCurrentSession(), usuario);

		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}

	/**
	 * getSegGrupoAccionesPermiso
	 * @param usuario SegUsuario
	 * @param accion String
	 * @return List<SegGrupoAccionPermiso>
	 */
	@Override
	public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermiso(
			SegUsuario usuario, String accion) throws Exception {
		try {
			return impl.getSegGrupoAccionesPermiso(sessionFactory.getCurrentSession(),usuario, accion);

		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}

	/**
	 * getAccionesPermiso
	 * @param usuario SegUsuario
	 * @param accion String
	 * @return List<String>
	 */
	@Override
	public List<String> getAccionesPermiso(SegUsuario usuario, String accion)
	throws Exception {
		try {
			return impl.getAccionesPermiso(sessionFactory.getCurrentSession(),usuario, accion);

		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}

	/**
	 * getNodosHijos
	 * @param _codigoJerarquico String
	 * @return List
	 */
	@Override
	public List<SegNodo> getNodosHijos(String _codigoJerarquico) throws Exception {
		try {
			return impl.getNodosHijos(sessionFactory.getCurrentSession(),_codigoJerarquico);
		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<SegNodo> getNodosRama(String _codigoJerarquico) throws Exception {
		try {
			return impl.getNodosRama(sessionFactory.getCurrentSession(), _codigoJerarquico);
		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}

	@Override
	public Boolean isUsuarioHabilitadoServidorActual(long idUsuario) {
		return null;
	}

	@Override
	public List<SegUsuario> findUsuariosConAccion(String accionAlias,
			Nodo nodo, Integer maxNumberOfUsers)
			throws NotImplementedException {
		throw new NotImplementedException();

	}

	@Override
	public SegUsuario getUsuario(String aliasUsuario) {

		// Unlike the other lookups, this one queries directly, and getCurrentSession sits outside
		// the try, so a missing session propagates to the caller.
		Criteria usuarioCriteria = this.sessionFactory.getCurrentSession().createCriteria(SegUsuario.class);
		// The alias is upper-cased before comparing, so "ana" and "ANA" run the same query; a null
		// alias throws NullPointerException before any query runs.
		usuarioCriteria.add(Restrictions.eq("alias", aliasUsuario.toUpperCase()));
		// Solo usuarios con estado 1
		usuarioCriteria.add(Restrictions.eq("objEstado.id", 1L));

		// uniqueResult returns null when no active user matches and throws
		// NonUniqueResultException when two or more do.
		try{
			return (SegUsuario)usuarioCriteria.uniqueResult();
		}catch(NonUniqueResultException e){
			m_logger.error("Error de configuración: se encontró más de un usuario con el alias "+aliasUsuario);
			// Rethrown after logging, so duplicate aliases surface to the caller instead of
			// becoming null as in the other methods.
			throw e;
		}
	}

	@Override
	public List<SegUsuario> getUsuarioByNodo(Nodo nodo) {
		// HibernateException is itself an Exception, so both catches behave the same: log and
		// return null.
		try {
			return impl.getUsuarioByNodo(sessionFactory.getCurrentSession(), nodo);
		} catch (HibernateException e) {
			m_logger.error("Error",e);
		} catch (Exception e) {
			m_logger.error("Error",e);
		}
		return null;
	}

	@Override
	public void copiarSegGrupos(Nodo nodo) {
		// No catch here: any exception from the copy reaches the caller, which can then abandon
		// the surrounding transaction.
		impl.copiarSegGrupos(sessionFactory.getCurrentSession(), nodo);
	}

	@Override
	public void asignarSegGrupos(Nodo nodo, SegUsuario usuario) {
		impl.asignarSegGrupos(sessionFactory.getCurrentSession(), nodo, usuario);
	}

	@Override
	public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermisoPorNodo(
			SegNodo nodo, Vector accion, Long segGrupoID) throws Exception {
		// The raw Vector of actions is handed through unchanged, and exceptions propagate instead
		// of being turned into null.
		return impl.getSegGrupoAccionesPermisoPorNodo(sessionFactory.getCurrentSession(), nodo, accion, segGrupoID);
	}

	@Override
	public List<SegNodo> getNodosHijosOrdenAsc(String _codigoJerarquico)
			throws Exception {
		// Like the method above, failures propagate; UsuarioManagerImpl maps each returned node to
		// its hierarchical code in this order.
		return impl.getNodosHijosOrdenAsc(sessionFactory.getCurrentSession(),_codigoJerarquico);
	}

}
