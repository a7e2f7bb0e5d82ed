/*
 * Null-object Entidad whose isNull returns true; newNull lazily creates one shared instance and
 * returns it on every call.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

public class NullEntidad extends Entidad {

	private static NullEntidad singleton;
	
	private NullEntidad() {
		
	}
	
	@Override
	public boolean isNull() {
		return true;
	}
	
	public static NullEntidad newNull() {
		if (singleton == null) {
			singleton = new NullEntidad();
		}
		return singleton;
	}
		
}
