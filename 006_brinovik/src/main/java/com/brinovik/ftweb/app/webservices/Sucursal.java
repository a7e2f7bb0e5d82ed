/*
 * Immutable pairing of a branch id with its name, marked deprecated.
 */
package com.brinovik.ftweb.app.webservices;

@Deprecated
public class Sucursal {

	private final long sucursalID;
	private final String sucursalNombre;
	
	public Sucursal(long sucursalID, String sucursalNombre) {
		
		this.sucursalNombre = sucursalNombre;
		this.sucursalID = sucursalID;
	}

	public String getSucursalNombre() {
		return sucursalNombre;
	}

	public long getSucursalID() {
		return sucursalID;
	}
	
	
}
