/*
 * Holds the header of a prescription as a JAXB bean. Each annotated getter maps one property to an
 * element in the "validartarjetans" namespace, and each setter stores its argument unchanged.
 * Nested model objects such as Prescriptor, Beneficiario, Financiador and Dispensa become child
 * elements. Three lists are each written inside an outer wrapper element, with one child per
 * entry. No method checks or derives anything, so the object holds only what the setters, or the
 * XML it was filled from, put into it.
 */
package com.brinovik.ft.adesfa;

import com.brinovik.ft.adesfa.modelo.Accion;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicionalItem;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.Dispensa;
import com.brinovik.ft.adesfa.modelo.Financiador;
import com.brinovik.ft.adesfa.modelo.Formulario;
import com.brinovik.ft.adesfa.modelo.Institucion;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.MedioPago;
import com.brinovik.ft.adesfa.modelo.Preautorizacion;
import com.brinovik.ft.adesfa.modelo.Prescriptor;
import com.brinovik.ft.adesfa.modelo.Retira;
import com.brinovik.ft.adesfa.modelo.Software;
import com.brinovik.ft.adesfa.modelo.TipoPago;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class Receta {

	/**
	 * Marked transient, which concerns only Java serialization of the field. The flag still
	 * reaches XML as the Validada element through the annotated isValidada getter. Because a
	 * boolean field starts as false, marshalling writes false even when setValidada was never
	 * called.
	 */
	private transient boolean validada;
	/**
	 * Fields are named exactly like their element names, and often like their own types. In each
	 * setter, only the lowercase parameter name separates the two sides, so an assignment such as
	 * Validador = validador writes the field.
	 */
	private Software Validador;
	private String NroReferencia;
	private Prescriptor Prescriptor;
	private Beneficiario Beneficiario;
	private Financiador Financiador;
	private Credencial Credencial;
	private String CoberturaEspecial;
	private Preautorizacion Preautorizacion;
	private String FechaReceta;
	private Dispensa Dispensa;
	private Formulario Formulario;
	private String TipoTratamiento;
	private String Diagnostico;
	private Institucion Institucion;
	private Retira Retira;
	private String CategoriaCDL;
	private List<CoberturaAdicionalItem> CoberturaAdicional;
	private List<Linea> RtaAdicional;
	private Accion Accion;
	private TipoPago TipoPago;
	private MedioPago MedioPago;
	private List<BonoEncabezado> Bonos;

	@XmlElement(name = "Validador", namespace = "validartarjetans")
	public Software getValidador() {
		return Validador;
	}
	public void setValidador(Software validador) {
		Validador = validador;
	}
	public String getNroReferencia() {
		return NroReferencia;
	}
	public void setNroReferencia(String nroReferencia) {
		NroReferencia = nroReferencia;
	}
	@XmlElement(name = "Prescriptor", namespace = "validartarjetans")
	public Prescriptor getPrescriptor() {
		return Prescriptor;
	}
	public void setPrescriptor(Prescriptor prescriptor) {
		Prescriptor = prescriptor;
	}
	@XmlElement(name = "Beneficiario", namespace = "validartarjetans")
	public Beneficiario getBeneficiario() {
		return Beneficiario;
	}
	public void setBeneficiario(Beneficiario beneficiario) {
		Beneficiario = beneficiario;
	}
	@XmlElement(name = "Financiador", namespace = "validartarjetans")
	public Financiador getFinanciador() {
		return Financiador;
	}
	public void setFinanciador(Financiador financiador) {
		Financiador = financiador;
	}
	@XmlElement(name = "Credencial", namespace = "validartarjetans")
	public Credencial getCredencial() {
		return Credencial;
	}
	public void setCredencial(Credencial credencial) {
		Credencial = credencial;
	}
	
	@XmlElement(name = "CoberturaEspecial", namespace = "validartarjetans")
	public String getCoberturaEspecial() {
		return CoberturaEspecial;
	}
	
	public void setCoberturaEspecial(String coberturaEspecial) {
		CoberturaEspecial = coberturaEspecial;
	}
	
	@XmlElement(name = "Preautorizacion", namespace = "validartarjetans")
	public Preautorizacion getPreautorizacion() {
		return Preautorizacion;
	}
	public void setPreautorizacion(Preautorizacion preautorizacion) {
		Preautorizacion = preautorizacion;
	}
	/**
	 * The date is kept as a plain String, so JAXB copies it as text without parsing it or checking
	 * its format.
	 */
	@XmlElement(name = "FechaReceta", namespace = "validartarjetans")
	public String getFechaReceta() {
		return FechaReceta;
	}
	public void setFechaReceta(String fechaReceta) {
		FechaReceta = fechaReceta;
	}
	@XmlElement(name = "Dispensa", namespace = "validartarjetans")
	public Dispensa getDispensa() {
		return Dispensa;
	}
	public void setDispensa(Dispensa dispensa) {
		Dispensa = dispensa;
	}
	@XmlElement(name = "Formulario", namespace = "validartarjetans")
	public Formulario getFormulario() {
		return Formulario;
	}
	public void setFormulario(Formulario formulario) {
		Formulario = formulario;
	}
	@XmlElement(name = "TipoTratamiento", namespace = "validartarjetans")
	public String getTipoTratamiento() {
		return TipoTratamiento;
	}
	public void setTipoTratamiento(String tipoTratamiento) {
		TipoTratamiento = tipoTratamiento;
	}
	@XmlElement(name = "Diagnostico", namespace = "validartarjetans")
	public String getDiagnostico() {
		return Diagnostico;
	}
	public void setDiagnostico(String diagnostico) {
		Diagnostico = diagnostico;
	}
	@XmlElement(name = "Institucion", namespace = "validartarjetans")
	public Institucion getInstitucion() {
		return Institucion;
	}
	public void setInstitucion(Institucion institucion) {
		Institucion = institucion;
	}
	@XmlElement(name = "Retira", namespace = "validartarjetans")
	public Retira getRetira() {
		return Retira;
	}
	public void setRetira(Retira retira) {
		Retira = retira;
	}
	@XmlElement(name = "CategoriaCDL", namespace = "validartarjetans")
	public String getCategoriaCDL() {
		return CategoriaCDL;
	}
	public void setCategoriaCDL(String categoriaCDL) {
		CategoriaCDL = categoriaCDL;
	}
	
	@XmlElement(name = "TipoPago", namespace = "validartarjetans")
	public TipoPago getTipoPago() {
		return TipoPago;
	}
	public void setTipoPago(TipoPago tipoPago) {
		TipoPago = tipoPago;
	}
	@XmlElement(name = "MedioPago", namespace = "validartarjetans")
	public MedioPago getMedioPago() {
		return MedioPago;
	}
	public void setMedioPago(MedioPago medioPago) {
		MedioPago = medioPago;
	}
	/**
	 * With the wrapper, a list of two entries marshals as one CoberturaAdicional element holding
	 * two CoberturaAdicionalItem children. A null list leaves the wrapper out, while an empty list
	 * writes an empty wrapper.
	 */
	@XmlElementWrapper(name = "CoberturaAdicional", namespace = "validartarjetans")
	@XmlElement(name = "CoberturaAdicionalItem", namespace = "validartarjetans")
	public List<CoberturaAdicionalItem> getCoberturaAdicional() {
		// Returns the stored list itself, so changes made by a caller are seen by this object as
		// well.
		return CoberturaAdicional;
	}
	public void setCoberturaAdicional(List<CoberturaAdicionalItem> coberturaAdicional) {
		CoberturaAdicional = coberturaAdicional;
	}
	/**
	 * Follows the same wrapper pattern as CoberturaAdicional: each Linea entry is written as a
	 * Linea child inside RtaAdicional.
	 */
	@XmlElementWrapper(name = "RtaAdicional", namespace = "validartarjetans")
	@XmlElement(name = "Linea", namespace = "validartarjetans")
	public List<Linea> getRtaAdicional() {
		return RtaAdicional;
	}
	public void setRtaAdicional(List<Linea> rtaAdicional) {
		RtaAdicional = rtaAdicional;
	}
	@XmlElement(name = "Accion", namespace = "validartarjetans")
	public Accion getAccion() {
		return Accion;
	}
	public void setAccion(Accion accion) {
		Accion = accion;
	}
	/**
	 * Here the wrapper and item names differ from the field's type: the wrapper is Bonos, and each
	 * BonoEncabezado entry is written as a Bono child.
	 */
	@XmlElementWrapper(name = "Bonos", namespace = "validartarjetans")
	@XmlElement(name = "Bono", namespace = "validartarjetans")
	public List<BonoEncabezado> getBonos() {
		return Bonos;
	}
	public void setBonos(List<BonoEncabezado> bonos) {
		Bonos = bonos;
	}
	
	/**
	 * The is prefix pairs this getter with setValidada to form one boolean property, so
	 * unmarshalling a Validada element sets the transient field.
	 */
	@XmlElement(name = "Validada", namespace = "validartarjetans")
	public boolean isValidada() {
		return validada;
	}
	
	public void setValidada(boolean validada) {
		this.validada = validada;
	}
}
