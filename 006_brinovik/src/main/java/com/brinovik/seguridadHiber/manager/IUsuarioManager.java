/*
 * Declares the user-facing security service. It covers user lookup by credentials, id or alias,
 * password encryption, and navigation of the node hierarchy by hierarchical code, returned as
 * Vector<String>. It also covers permission queries for a user and action, and user lists by node.
 */
package com.brinovik.seguridadHiber.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegGrupoAccionPermiso;
import com.brinovik.seguridadHiber.model.SegNodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.springframework.transaction.annotation.Transactional;

public interface IUsuarioManager
{

    @Transactional
    public SegUsuario getUsuario(String aliasUsuario, String claveUsuario, String aliasEmpresa) throws Exception;

    public SegUsuario getUsuario(Long idUsuario) throws Exception;

    public String encriptarClave(String claveAEncriptar) throws Exception;

    public Vector<String> getNodosPadres(String codigoJerarquico) throws Exception;

    public Vector<String> getNodosPadresDescrip(String codigoJerarquico) throws Exception;

    public Vector<String> getNodosHijos(String codigoJerarquico) throws Exception;

    public Vector<String> getNodosHijosOrdenAsc(String codigoJerarquico) throws Exception;

    public String getNodoRaiz(String codigoJerarquico) throws Exception;

    public Vector<String> getNodosRamaCodigoJerarquicos(String codigoIni) throws Exception;

    public Map<String,Set<String>> getAccionesPermiso(Long id, SegUsuario usuario) throws Exception;

    public List<String> getAccionesPermiso(SegUsuario usuario, String accion) throws Exception;

    public Map<String,Set<String>> getAccionesPermiso(SegUsuario usuario) throws Exception;

    public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermiso(SegUsuario usuario) throws Exception;
    
    public List<SegGrupoAccionPermiso> getSegGrupoAccionesPermiso(SegUsuario usuario, String accion) throws Exception;

    
	public List<SegUsuario> findUsuariosConAccion(String action, Nodo nodo, Integer maxNumberOfUsers);
	
	public SegUsuario getUsuario(String aliasUsuario);
	
	/**
	 * Takes the user id before the company alias, the reverse of ISeguridadDAO.getObjNodo, so
	 * arguments cannot be passed straight through in the same order.
	 */
	public SegNodo getObjNodo(Long idUsuario, String aliasEmpresa) throws Exception;
	
    public List<SegUsuario> getUsuariosByNodo(Nodo nodo);

}
