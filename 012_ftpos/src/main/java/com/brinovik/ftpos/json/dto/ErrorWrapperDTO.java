/*
 * Wraps a single ErrorDTO so that JSON carries it under an errores property.
 */
package com.brinovik.ftpos.json.dto;

public class ErrorWrapperDTO {

	ErrorDTO errores;

	public ErrorDTO getErrores() {
		return errores;
	}

	public void setErrores(ErrorDTO errores) {
		this.errores = errores;
	}
}
