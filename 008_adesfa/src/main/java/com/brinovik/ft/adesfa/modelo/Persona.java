/*
 * Holds a surname and first name bound as Apellido and Nombre elements; Prescriptor extends it and
 * so carries both alongside its own fields.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Persona {
	private String Apellido;
	private String Nombre;
	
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
	
	
}
