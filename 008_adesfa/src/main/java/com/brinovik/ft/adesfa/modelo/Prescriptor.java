/*
 * Extends Persona with six more text fields describing the prescriber, each bound through its
 * getter to a same-named element in the validartarjetans namespace. None of them is validated or
 * derived from another.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

/**
 * Apellido and Nombre are not redeclared here; they are read and written through the inherited
 * Persona getters and setters, so any change to those accessors applies here too.
 */
public class Prescriptor extends Persona{

	private String TipoMatricula;
	private String Provincia;
	private String NroMatricula;
	private String TipoPrescriptor;
	/**
	 * Cuit is kept as text with no format or check-digit validation, so any separators it arrives
	 * with are preserved.
	 */
	private String Cuit;
	private String Especialidad;
	
	@XmlElement(name="TipoMatricula",namespace="validartarjetans")
	public String getTipoMatricula() {
		return TipoMatricula;
	}
	public void setTipoMatricula(String tipoMatricula) {
		TipoMatricula = tipoMatricula;
	}
	
	@XmlElement(name="Provincia",namespace="validartarjetans")
	public String getProvincia() {
		return Provincia;
	}
	public void setProvincia(String provincia) {
		Provincia = provincia;
	}
	
	@XmlElement(name="NroMatricula",namespace="validartarjetans")
	public String getNroMatricula() {
		return NroMatricula;
	}
	public void setNroMatricula(String nroMatricula) {
		NroMatricula = nroMatricula;
	}
	
	@XmlElement(name="TipoPrescriptor",namespace="validartarjetans")
	public String getTipoPrescriptor() {
		return TipoPrescriptor;
	}
	public void setTipoPrescriptor(String tipoPrescriptor) {
		TipoPrescriptor = tipoPrescriptor;
	}
	
	@XmlElement(name="Cuit",namespace="validartarjetans")
	public String getCuit() {
		return Cuit;
	}
	public void setCuit(String cuit) {
		Cuit = cuit;
	}
	
	@XmlElement(name="Especialidad",namespace="validartarjetans")
	public String getEspecialidad() {
		return Especialidad;
	}
	public void setEspecialidad(String especialidad) {
		Especialidad = especialidad;
	}
	
	
	
}
