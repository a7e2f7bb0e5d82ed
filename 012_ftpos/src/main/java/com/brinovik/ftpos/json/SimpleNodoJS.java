/*
 * Carries four string values of a node (id, short name, description and hierarchical code), all
 * set together through the public constructor. The protected no-arg constructor and protected
 * setters fill them one at a time instead, and any value left unset stays null.
 */
package com.brinovik.ftpos.json;

public class SimpleNodoJS {
	private String id;
	private String nombreCorto;
	private String descripcion;
	private String codigoJerarquico;

	protected SimpleNodoJS() {
	}

	/**
	 * Every value is stored exactly as given, nulls included.
	 */
	public SimpleNodoJS(String id, String nombreCorto, String descripcion, String codigoJerarquico) {
		super();
		this.id = id;
		this.nombreCorto = nombreCorto;
		this.descripcion = descripcion;
		this.codigoJerarquico = codigoJerarquico;
	}

	public String getId() {
		return id;
	}

	protected void setId(String id) {
		this.id = id;
	}

	public String getNombreCorto() {
		return nombreCorto;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getCodigoJerarquico() {
		return codigoJerarquico;
	}

	protected void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}

	protected void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	protected void setCodigoJerarquico(String codigoJerarquico) {
		this.codigoJerarquico = codigoJerarquico;
	}
}
