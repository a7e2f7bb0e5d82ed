/*
 * Holds a preauthorization code and its date as plain strings bound to Codigo and Fecha elements;
 * the date is never parsed, so its format is whatever was set.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Preautorizacion {
	
	private String Codigo;
	private String Fecha;
	
	@XmlElement(name="Codigo",namespace="validartarjetans")
	public String getCodigo() {
		return Codigo;
	}
	public void setCodigo(String codigo) {
		Codigo = codigo;
	}
	@XmlElement(name="Fecha",namespace="validartarjetans")
	public String getFecha() {
		return Fecha;
	}
	public void setFecha(String fecha) {
		Fecha = fecha;
	}
	
	
}
