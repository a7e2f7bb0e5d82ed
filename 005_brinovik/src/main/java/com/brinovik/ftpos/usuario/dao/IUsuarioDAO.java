/*
 * Declares security-data queries for users: permissions for a user and an action, users and groups
 * matched by alias prefix under a hierarchical node code, a user by id, and the nodes on a node's
 * branch that a user is linked to.
 */
package com.brinovik.ftpos.usuario.dao;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegPermiso;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;

@SuppressWarnings("unused")
public interface IUsuarioDAO
{
    public List<SegPermiso> getPermisos(SegUsuario usuario, String accion);
    public List<SegUsuario> getPersonas(String filter, String codigoJerarquico);
    public List<SegGrupo> getGrupos(String filter, String codigoJerarquico);
    public SegUsuario getUsuario(Long idUsuario);
    List<Nodo> getNodosRamaPermiso(Nodo nodoAject, SegUsuario objUsuario) throws Exception;
}
