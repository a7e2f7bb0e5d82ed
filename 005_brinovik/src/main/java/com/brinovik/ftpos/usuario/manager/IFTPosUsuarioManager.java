/*
 * Declares the manager contract for SegUsuario lookups by node and group codes, node-tree queries
 * that return either code vectors or Nodo lists, and a credential lookup by three strings. The
 * interface-level @Transactional makes every method transactional by default, and each method
 * except checkHwKey narrows that to SUPPORTS. Paging comes from IPaginableManager.
 */
package com.brinovik.ftpos.usuario.manager;

import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegPermiso;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Interfaz de manager de entidad {@link SegUsuario}.
 * 
 */
@Transactional
public interface IFTPosUsuarioManager extends IPaginableManager {
	
	/**
	 * SUPPORTS runs the call inside the caller's transaction when one is active and without a
	 * transaction otherwise; the same setting repeats on each lookup below.
	 */
	@Transactional(propagation=Propagation.SUPPORTS)
	List<SegPermiso> getPermisos(SegUsuario u, String nodoCodigo);

	@Transactional(propagation=Propagation.SUPPORTS)
	Set<SegUsuario> getPersonas(String nodoCodigo, String grupoCodigo);

	@Transactional(propagation=Propagation.SUPPORTS)
	Set<SegGrupo> getGrupos(String grupoCodigo, String grupoCodigo2);

	@Transactional(propagation=Propagation.SUPPORTS)
	SegUsuario getUsuarioServicio(Long idUsuarioAproximador);

	@Transactional(propagation=Propagation.SUPPORTS)
	SegUsuario getUsuario(String codigo,String clave,String pos) throws Exception;

	@Transactional(propagation=Propagation.SUPPORTS)
	String encriptarClave(String password) throws Exception;

	@Transactional(propagation=Propagation.SUPPORTS)
	Vector<String> getNodosPadres(String codigo) throws Exception;

	@Transactional(propagation=Propagation.SUPPORTS)
	Vector<String> getNodosPadresDescrip(String codigo) throws Exception;

	@Transactional(propagation=Propagation.SUPPORTS)
	Vector<String> getNodosHijos(String codigo) throws Exception;

	@Transactional(propagation=Propagation.SUPPORTS)
	Vector<String> getNodosRamaCodigoJerarquicos(String codigo) throws Exception;

	@Transactional(propagation=Propagation.SUPPORTS)
	List<Nodo> getNodosRamaPermiso(Nodo nodo, SegUsuario usuario) throws Exception;

	@Transactional(propagation=Propagation.SUPPORTS)
	String getNodoRaiz(String codigo) throws Exception;

	boolean checkHwKey(SegUsuario usuario);
}
