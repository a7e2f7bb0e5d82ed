package com.brinovik.ftweb.ws.model.afip.padron;

/**
 * A coded value of the AFIP padrón (document type, key type, activity): its id and description.
 */
public class SimpleWS {

	private String id;

	private String descripcion;

	public SimpleWS() {
	}

	public SimpleWS(String id, String descripcion) {
		this.id = id;
		this.descripcion = descripcion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	@Override
	public String toString() {
		return "SimpleWS [id=" + id + ", descripcion=" + descripcion + "]";
	}
}
