/*
 * JSON-mapped ids of the delivery address and phone for a document. Either id may be null. The
 * setters are protected, and values normally arrive through the constructor.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;

/** Datos adicionales de envío a domicilio asociados a un comprobante */
public class DatosEnvioDomicilio extends BasicId {

	private static final long serialVersionUID = 1L;
	
	/** jackson */
	protected DatosEnvioDomicilio() {}

	/**
	 * EnvioDomicilioHelper builds these after checking that at least one id is non-null; it may
	 * also pass along one taken from another document.
	 */
	public DatosEnvioDomicilio(Long idDireccion, Long idTelefono) {
		this.idDireccion = idDireccion;
		this.idTelefono = idTelefono;
	}

	@JsonProperty
	private Long idDireccion;
	
	@JsonProperty
	private Long idTelefono;

	public Long getIdDireccion() {
		return idDireccion;
	}

	protected void setIdDireccion(Long idDireccion) {
		this.idDireccion = idDireccion;
	}

	public Long getIdTelefono() {
		return idTelefono;
	}

	protected void setIdTelefono(Long idTelefono) {
		this.idTelefono = idTelefono;
	}
	
	@Override
	public String toString() {
		return String.format("DatosEnvioDomicilio [idDireccion=%s, idTelefono=%s]",
				idDireccion, idTelefono);
	}

}
