/*
 * Holds one password change for a user: the current password, the new one and its re-entry, each
 * upper-cased by its setter, plus the target SegUsuario. validar must run after all four setters.
 * It checks the entries in order and, only if every check passes, replaces the user's stored
 * password with the encrypted new one. encriptarClavesViejas loads all users, encrypts each stored
 * password and saves them together.
 */
package com.brinovik.seguridadHiber.model;

import com.brinovik.app.manager.Consulta;
import com.brinovik.app.manager.ObjectManagerHibernate;
import com.brinovik.seguridadHiber.manager.SegBasic;
import com.brinovik.seguridadHiber.manager.SegHibernateUtilWrapper;
import com.brinovik.seguridadHiber.manager.SegObjManager;
import com.brinovik.seguridadHiber.manager.UsuarioManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.hibernate.Hibernate;

public class SegCambioClave extends SegBasic{

	private String claveBase;
	private String claveNueva;
	private String reingreseClave;
	private SegUsuario objUsuario;
	
	public SegUsuario getObjUsuario() {
		return objUsuario;
	}
	public void setObjUsuario(SegUsuario objUsuario) {
		this.objUsuario = objUsuario;
	}
	public String getClaveBase() {
		return claveBase;
	}
	public void setClaveBase(String claveBase) {
		// A null argument throws NullPointerException here. Upper-casing means the checks and the
		// encryption in validar always work on one case.
		this.claveBase = claveBase.toUpperCase();
	}
	public String getClaveNueva() {
		return claveNueva;
	}
	public void setClaveNueva(String claveNueva) {
		this.claveNueva = claveNueva.toUpperCase();
	}
	public String getReingreseClave() {
		return reingreseClave;
	}
	public void setReingreseClave(String reingreseClave) {
		this.reingreseClave = reingreseClave.toUpperCase();
	}
	
	public void validar() throws Exception {
		if(!claveNueva.equalsIgnoreCase(reingreseClave))
			throw new Exception("Las claves nuevas ingresadas son distintas. Por favor vuelva a ingresarlas.");
		
		if(objUsuario.getAlias().equalsIgnoreCase(claveNueva))
			throw new Exception("El usuario no debe coincidir con la clave. Por favor vuelva a ingresarlas.");
		
		// The typed current password is encrypted and then compared, ignoring case, with the
		// stored value.
		String claveBaseEnc = UsuarioManager.encriptarClave(claveBase); 
		if(!objUsuario.getClave().equalsIgnoreCase(claveBaseEnc))
			throw new Exception("La clave actual es incorrecta. Por favor vuelva a ingresarla.");
		
		// Only the in-memory user changes here; validar does not save it.
		objUsuario.setClave(UsuarioManager.encriptarClave(claveNueva.toUpperCase()));
		
	}
	
	/**
	 * Encriptar las claves viejas
	 */
	public void encriptarClavesViejas () throws Exception {
		try {
			Hashtable param = new Hashtable();
			Consulta consulta = new Consulta(SegHibernateUtilWrapper.currentSession());
			Vector usuarios = consulta.getObjects(SegUsuario.class, param);
			Iterator iter = usuarios.iterator();
			while (iter.hasNext()){
				SegUsuario u = (SegUsuario)iter.next();
				u.setClave(UsuarioManager.encriptarClave(u.getClave()));
			}
			ObjectManagerHibernate segMgr = new SegObjManager();
			// All users are saved in one call after the loop, so a failure inside the loop means
			// nothing is saved through this method.
			segMgr.save(usuarios);
		}
		catch (Exception e) {
			this.getLogger().error("Error", e);
			// Any failure is logged with its cause and replaced by a generic message that does not
			// carry the original exception.
			throw new Exception("Se produjo un error al buscar el usuario ingresado en la base.");
		}
	}

	@Override
    public String valorParaAuditar() {
		String toString = new String();
		// isInitialized is checked first so that an unloaded lazy user is not loaded just to read
		// its alias. Without an alias, the empty string is formatted.
		if(Hibernate.isInitialized(this.getObjUsuario()) && this.getObjUsuario() != null && this.getObjUsuario().getAlias() != null)
			toString += "usuarioCambioClave=" + getObjUsuario().getAlias();
		return this.formatearValorParaAuditar(toString);
	}
}
