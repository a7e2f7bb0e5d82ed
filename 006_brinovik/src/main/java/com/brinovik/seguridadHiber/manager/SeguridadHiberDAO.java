/*
 * Implements ISeguridadDAO by fetching the security module's current session and delegating each
 * call to one shared SeguridadDAOImpl. Every session it hands out is first switched to manual
 * flush. Error handling differs by method: the node lookups and the server check catch
 * HibernateException, log it and return null, and getUsuarioByNodo does the same for any
 * exception. The user, permission, group and user-search calls let exceptions propagate.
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
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;

public class SeguridadHiberDAO implements ISeguridadDAO
{

	private transient Logger m_logger = Logger.getLogger(getClass());

	/**
	 * The delegate has no fields, so one instance serves all calls; the session travels as an
	 * argument.
	 */
	private final SeguridadDAOImpl impl = new SeguridadDAOImpl();

	private Session getHibernateSession()
	{
		Session s = SegHibernateUtilWrapper.currentSession();
		// With FlushMode.MANUAL, Hibernate does not flush pending entity changes before queries or
		// at commit, so queries read the database without first writing unsaved changes. The mode
		// stays set on the returned session for any other code that uses it.
		s.setFlushMode(FlushMode.MANUAL);
		return s;
	}

    public List<SegNodo> getAncestrosPorNodo(String _codigoJerarquico) throws Exception
    {
        try
        {
            return impl.getAncestrosPorNodo(getHibernateSession(), _codigoJerarquico);
        }
        catch(HibernateException e)
        {
            m_logger.error("Error", e);
            // Callers get null, not an empty list, when the query fails.
            return null;
        }
    }
    
    public List<String> getCodJerarquicoAncestrosPorNodo(String _codigoJerarquico) throws Exception
    {
        try
        {
            return impl.getCodJerarquicoAncestrosPorNodo(getHibernateSession(), _codigoJerarquico);
        }
        catch(HibernateException e)
        {
            m_logger.error("Error", e);
            return null;
        }
    }

    public SegUsuario getUsuario(String aliasUsuario, String claveUsuario, String aliasEmpresa) throws Exception
    {
        // There is no catch here, so query errors reach the caller.
        return impl.getUsuario(getHibernateSession(), aliasUsuario, claveUsuario, aliasEmpresa);
    }

    public SegUsuario getUsuario(Long idUsuario) throws Exception
    {
        return impl.getUsuario(getHibernateSession(), idUsuario);
    }
    
    public SegNodo getObjNodo(String aliasEmpresa, Long idUsuario) throws Exception
    {
        try
        {
            return impl.getObjNodo(getHibernateSession(), aliasEmpresa, idUsuario);
        }
        catch(HibernateException e)
        {
            m_logger.error("Error", e);
            return null;
        }
    }

    public List<SegGrupoAccionPermiso> getAccionesPermiso(SegUsuario usuario) throws Exception
    {
        return impl.getAccionesPermiso(getHibernateSession(), usuario);
    }

    public List<String> getAccionesPermiso(SegUsuario usuario, String accion) throws Exception
    {
        return impl.getAccionesPermiso(getHibernateSession(), usuario, accion);
    }

    public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermiso(SegUsuario usuario, String accion) throws Exception
    {
        return impl.getSegGrupoAccionesPermiso(getHibernateSession(), usuario, accion);
    }

    public List<SegNodo> getNodosHijos(String _codigoJerarquico) throws Exception
    {
        try
        {
            return impl.getNodosHijos(getHibernateSession(), _codigoJerarquico);
        }
        catch(HibernateException e)
        {
            m_logger.error("Error", e);
            return null;
        }
    }

    public List<SegNodo> getNodosHijosOrdenAsc(String _codigoJerarquico) throws Exception
    {
        try
        {
            return impl.getNodosHijosOrdenAsc(getHibernateSession(), _codigoJerarquico);
        }
        catch(HibernateException e)
        {
            m_logger.error("Error", e);
            return null;
        }
    }

    public List<SegNodo> getNodosRama(String _codigoJerarquico) throws Exception
    {
        try
        {
            return impl.getNodosRama(getHibernateSession(), _codigoJerarquico);
        }
        catch(HibernateException e)
        {
            m_logger.error("Error", e);
            return null;
        }
    }

    
    @Override
    public Boolean isUsuarioHabilitadoServidorActual(long idUsuario)
    {
        try
        {
            return impl.isUsuarioHabilitadoServidorActual(getHibernateSession(), idUsuario);
        }
        catch(HibernateException e)
        {
            m_logger.error("Error", e);
            // Returns null on failure, so unboxing the result straight into a boolean would throw
            // a NullPointerException.
            return null;
        }
    }

    public List<SegUsuario> findUsuariosConAccion(String accionAlias, Nodo nodo, Integer maxNumberOfUsers)
    {
        return impl.findUsuariosConAccion(getHibernateSession(), accionAlias, nodo, maxNumberOfUsers);
    }

    public SegUsuario getUsuario(String aliasUsuario)
    {
        throw new NotImplementedException();
    }

	public List<SegUsuario> getUsuarioByNodo(Nodo nodo)
	{
        try
        {
            return impl.getUsuarioByNodo(getHibernateSession(), nodo);
        }
        catch(Exception e)
        {
            // Catches every exception, not just Hibernate ones, and returns null.
            m_logger.error("Error", e);
            return null;
        }
	}

	public void copiarSegGrupos(Nodo nodo)
	{
		// Exceptions from either function call propagate; if the first call fails, the second does
		// not run.
		impl.copiarSegGrupos(getHibernateSession(), nodo);
	}

	public void asignarSegGrupos(Nodo nodo, SegUsuario usuario)
	{
		impl.asignarSegGrupos(getHibernateSession(), nodo, usuario);
	}

	public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermisoPorNodo(SegNodo nodo, Vector accion, Long segGrupoID) throws Exception
	{
		// The raw Vector is passed on as Vector<Long>, and its elements are bound as action ids.
		return impl.getSegGrupoAccionesPermisoPorNodo(getHibernateSession(),nodo, accion, segGrupoID);
	}


}
