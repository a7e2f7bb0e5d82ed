/*
 * Pairs a code with its description, both strings bound to Codigo and Descripcion elements in the
 * validartarjetans namespace, with no validation of either.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Proveedor {
	
	private String Codigo;
	private String Descripcion;
	
	@XmlElement(name="Codigo",namespace="validartarjetans")
	public String getCodigo() {
		return Codigo;
	}
	public void setCodigo(String codigo) {
		Codigo = codigo;
	}
	
	@XmlElement(name="Descripcion",namespace="validartarjetans")
	public String getDescripcion() {
		return Descripcion;
	}
	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}
	
	
	
}
