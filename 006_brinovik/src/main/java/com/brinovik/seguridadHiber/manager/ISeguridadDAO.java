/*
 * Declares the security lookups that callers use without handling sessions: nodes of the hierarchy
 * selected by prefixes of their hierarchical code, users by credentials or id,
 * group-action-permission rows, the current-server check, and copying or assigning groups for a
 * node. SeguridadHiberDAO implements it by passing each call, with the current session, to
 * SeguridadDAOImpl.
 */
package com.brinovik.seguridadHiber.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegGrupoAccionPermiso;
import com.brinovik.seguridadHiber.model.SegNodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;
import java.util.Vector;

public interface ISeguridadDAO
{

    /**
     * As implemented here, returns the nodes whose code is a prefix of the given one, the node
     * itself included, with the longest code first.
     */
    public List<SegNodo> getAncestrosPorNodo(String _codigoJerarquico) throws Exception;
    
    
    
    public List<String> getCodJerarquicoAncestrosPorNodo(String _codigoJerarquico) throws Exception;

    /**
     * claveUsuario may be null, and the implementation then matches by alias, company and state
     * only.
     */
    public SegUsuario getUsuario(String aliasUsuario, String claveUsuario, String aliasEmpresa) throws Exception;

    public SegUsuario getUsuario(Long idUsuario) throws Exception;

    public SegNodo getObjNodo(String aliasEmpresa, Long id) throws Exception;

    public List<SegGrupoAccionPermiso> getAccionesPermiso(SegUsuario usuario) throws Exception;

    public List<String> getAccionesPermiso(SegUsuario usuario, String accion) throws Exception;

    public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermiso(SegUsuario usuario, String accion) throws Exception;

    public List<SegNodo> getNodosHijos(String raiz) throws Exception;

    public List<SegNodo> getNodosHijosOrdenAsc(String raiz) throws Exception;

    public List<SegNodo> getNodosRama(String raiz) throws Exception;

    public Boolean isUsuarioHabilitadoServidorActual(long idUsuario);

    public List<SegUsuario> findUsuariosConAccion(String action, Nodo nodo, Integer maxNumberOfUsers);

    public SegUsuario getUsuario(String aliasUsuario);
    
    public List<SegUsuario> getUsuarioByNodo(Nodo nodo);


    public void copiarSegGrupos(Nodo nodo);

	public void asignarSegGrupos(Nodo nodo, SegUsuario usuario);
    
    /**
     * The implementation returns an empty list when any argument is null or acciones is empty.
     */
    public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermisoPorNodo(SegNodo nodo, Vector acciones, Long segGrupoID) throws Exception;

}
