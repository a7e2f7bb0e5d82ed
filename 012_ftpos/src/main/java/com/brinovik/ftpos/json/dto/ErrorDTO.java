package com.brinovik.ftpos.json.dto;

/**
 * Error of the central API, under "errores": a code and its description.
 */
public class ErrorDTO {

	String codigo;
	String descripcion;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
