/*
 * Holds a person's identity and contact data as five strings, each bound to a same-named
 * validartarjetans element.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Retira {

	/**
	 * Declares its own Apellido and Nombre instead of extending Persona, so it uses the same
	 * element names but is not a Persona for type checks.
	 */
	private String Apellido;
	private String Nombre;
	private String TipoDoc;
	/**
	 * NroDoc and NroTelefono are text, so leading zeros and separators are kept; TipoDoc is not
	 * checked against any set of values.
	 */
	private String NroDoc;
	private String NroTelefono;

	@XmlElement(name="Apellido",namespace="validartarjetans")
	public String getApellido() {
		return Apellido;
	}

	public void setApellido(String apellido) {
		Apellido = apellido;
	}

	@XmlElement(name="Nombre",namespace="validartarjetans")
	public String getNombre() {
		return Nombre;
	}

	public void setNombre(String nombre) {
		Nombre = nombre;
	}

	@XmlElement(name="TipoDoc",namespace="validartarjetans")
	public String getTipoDoc() {
		return TipoDoc;
	}

	public void setTipoDoc(String tipoDoc) {
		TipoDoc = tipoDoc;
	}

	@XmlElement(name="NroDoc",namespace="validartarjetans")
	public String getNroDoc() {
		return NroDoc;
	}

	public void setNroDoc(String nroDoc) {
		NroDoc = nroDoc;
	}

	@XmlElement(name="NroTelefono",namespace="validartarjetans")
	public String getNroTelefono() {
		return NroTelefono;
	}

	public void setNroTelefono(String nroTelefono) {
		NroTelefono = nroTelefono;
	}
}
