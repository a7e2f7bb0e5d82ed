/*
 * Cliente variant that reports isThinVersion true and exposes the inherited validoDocumento flag
 * through a Boolean getter and setter. It keeps its agrupadora in a separate thin field, which the
 * overridden getEntidadAgrupadora returns.
 */
package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

public class ClienteThin extends Cliente {

	private static final long serialVersionUID = -7697140988271194106L;
	
	private EntidadAgrupadoraThin entidadAgrupadoraThin;

	public Boolean getValidoDocumento() {
		return validoDocumento;
	}

	public void setValidoDocumento(Boolean b) {
		validoDocumento = b;
	}

	public EntidadAgrupadoraThin getEntidadAgrupadoraThin() {
		return entidadAgrupadoraThin;
	}

	public EntidadAgrupadoraThin getEntidadAgrupadora() {
		return entidadAgrupadoraThin;
	}

	public void setEntidadAgrupadoraThin(EntidadAgrupadoraThin entidadAgrupadoraThin) {
		this.entidadAgrupadoraThin = entidadAgrupadoraThin;
	}

	public boolean isThinVersion() {
		return true;
	}
	
}
