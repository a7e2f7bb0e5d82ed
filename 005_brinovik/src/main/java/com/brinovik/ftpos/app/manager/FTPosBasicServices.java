package com.brinovik.ftpos.app.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

public class FTPosBasicServices {
	
	/**
	 * Static, so every instance reads the one session given to setLocalSession; the getters throw
	 * until it is set.
	 */
	private static ILocalSession localSesion;

	public Nodo getNodoSesion() {
		return localSesion.getNodoSesion();
	}
	
	public SegUsuario getSegUsuarioSesion() {
		return localSesion.getUsuarioSesion();
	}

	/**
	 * Asigna la sesión local compartida por todas las instancias.
	 * @param sesion
	 */
	public static void setLocalSession(ILocalSession sesion) {
		localSesion = sesion;
	}

}
