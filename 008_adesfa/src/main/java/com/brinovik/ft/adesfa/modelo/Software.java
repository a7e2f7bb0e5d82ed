/*
 * Mutable bean for a software's ADESFA code, name and version; JAXB maps the name and version
 * getters to elements in the validartarjetans namespace.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Software {
	
	private String CodigoADESFA;
	private String Nombre;
	private String Version;
	
	/**
	 * Unlike the other two properties, it has no XmlElement annotation that sets an element name
	 * or namespace.
	 */
	public String getCodigoADESFA() {
		return this.CodigoADESFA;
	}
	
	public void setCodigoADESFA(String codigoADESFA) {
		this.CodigoADESFA = codigoADESFA;
	}

	@XmlElement(name = "Nombre", namespace = "validartarjetans")
	public String getNombre() {
		return this.Nombre;
	}
	
	public void setNombre(String nombre) {
		this.Nombre = nombre;
	}
	
	@XmlElement(name = "Version", namespace = "validartarjetans")
	public String getVersion() {
		return this.Version;
	}
	
	public void setVersion(String version) {
		this.Version = version;
	}
	
	
	
}
