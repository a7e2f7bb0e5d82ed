/*
 * Carries three strings set together by the public constructor. The protected no-argument
 * constructor and protected setters leave them null until filled. No check is made on any of them,
 * so nulls or empty values pass through unchanged.
 */
package com.brinovik.ftpos.json;

/**
 * Flat view of a user: id, alias and descripcion, kept exactly as given.
 */
public class SimpleUsuarioJS {

	private String id;
	private String alias;
	private String descripcion;

	protected SimpleUsuarioJS() {
	}

	public SimpleUsuarioJS(String id, String alias, String descripcion) {
		this.id = id;
		this.alias = alias;
		this.descripcion = descripcion;
	}

	public String getId() {
		return id;
	}

	protected void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	protected void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDescripcion() {
		return descripcion;
	}

	protected void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
