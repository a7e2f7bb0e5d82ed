/*
 * Carries one prescription query result as a JAXB bean. NroReceta, Prescriptor, Formulario and
 * DetalleReceta map to elements in the "validartarjetans" namespace, and a Calendar date is left
 * unannotated. The accessors store and return values unchanged.
 */
package com.brinovik.ft.adesfa;

import com.brinovik.ft.adesfa.modelo.Formulario;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlElement;

public class RecetaConsulta {

	private String NroReceta;
	
	/**
	 * Prescriptor is held here as a String, not as the Prescriptor model type that Receta uses.
	 */
	private String Prescriptor;
	
	private Formulario Formulario;
	
	private DetalleRecetaConsulta DetalleReceta;
	
	private Calendar fechaFormulario;

	
	@XmlElement(name="Formulario",namespace="validartarjetans")
	public Formulario getFormulario() {
		return Formulario;
	}

	public void setFormulario(Formulario formulario) {
		Formulario = formulario;
	}

	public String getNroReceta() {
		return NroReceta;
	}

	/**
	 * The annotation sits on the setter rather than the getter. JAXB accepts either member of a
	 * getter/setter pair, so NroReceta is still mapped.
	 */
	@XmlElement(name="NroReceta",namespace="validartarjetans")
	public void setNroReceta(String nroReceta) {
		NroReceta = nroReceta;
	}

	@XmlElement(name="DetalleReceta",namespace="validartarjetans")
	public DetalleRecetaConsulta getDetalleReceta() {
		return DetalleReceta;
	}

	public void setDetalleReceta(DetalleRecetaConsulta DetalleReceta) {
		this.DetalleReceta = DetalleReceta;
	}

	@XmlElement(name="Prescriptor",namespace="validartarjetans")
	public String getPrescriptor() {
		return Prescriptor;
	}

	public void setPrescriptor(String Prescriptor) {
		this.Prescriptor = Prescriptor;
	}

	public Calendar getFechaFormulario() {
		return fechaFormulario;
	}

	public void setFechaFormulario(Calendar fechaFormulario) {
		this.fechaFormulario = fechaFormulario;
	}
	

	
}
