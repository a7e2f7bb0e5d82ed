/*
 * Holds the data of one registered person as a plain mutable bean. It is filled either through the
 * no-argument constructor and the setters or through one constructor that takes every field, and
 * the getters return the values as stored. Fields for a natural person (first name, surname, birth
 * date) sit beside fields for a legal entity (company name, legal form, contract date), and
 * nothing checks which group is filled or whether any field is set.
 */
package com.brinovik.ftweb.ws.model.afip.padron;

import java.util.Calendar;
import java.util.List;

public class PadronA13PersonaWS {
		 
	/**
	 * No field is validated, so any of them may be null, and an unset domicilios is returned as
	 * null rather than as an empty list.
	 */
	private String nombre;
	
	private String apellido;
		
	private Calendar fechaNacimiento;
	
	private SimpleWS tipoDocumento;

	private String razonSocial;
	
	private String formaJuridica;
	
	private Calendar fechaContratoSocial;
	
	private SimpleWS tipoClave;
	
	private String estadoClave; 
	
	private String tipoPersona;
	
	private SimpleWS actividadPrincipal;
	
	/**
	 * The list passed in is stored by reference, so later additions or removals by the caller show
	 * through getDomicilios, and the getter hands out that same list.
	 */
	private List<DireccionWS> domicilios;

	public PadronA13PersonaWS() {
	}

	/**
	 * Each argument goes straight to its field in declaration order. Several arguments share the
	 * types String, Calendar or SimpleWS, so passing two of them in swapped positions still
	 * compiles.
	 */
	public PadronA13PersonaWS(String nombre, String apellido, Calendar fechaNacimiento, SimpleWS tipoDocumento,
			String razonSocial, String formaJuridica, Calendar fechaContratoSocial, SimpleWS tipoClave,
			String estadoClave, String tipoPersona, SimpleWS actividadPrincipal, List<DireccionWS> domicilios) {
		super();
		this.nombre = nombre;
		this.apellido = apellido;
		this.fechaNacimiento = fechaNacimiento;
		this.tipoDocumento = tipoDocumento;
		this.razonSocial = razonSocial;
		this.formaJuridica = formaJuridica;
		this.fechaContratoSocial = fechaContratoSocial;
		this.tipoClave = tipoClave;
		this.estadoClave = estadoClave;
		this.tipoPersona = tipoPersona;
		this.actividadPrincipal = actividadPrincipal;
		this.domicilios = domicilios;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	/**
	 * Returns the stored Calendar object itself, so changing the returned object also changes the
	 * date held here.
	 */
	public Calendar getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(Calendar fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}	
	
	public SimpleWS getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(SimpleWS tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}

	public String getFormaJuridica() {
		return formaJuridica;
	}

	public void setFormaJuridica(String formaJuridica) {
		this.formaJuridica = formaJuridica;
	}

	public Calendar getFechaContratoSocial() {
		return fechaContratoSocial;
	}

	public void setFechaContratoSocial(Calendar fechaContratoSocial) {
		this.fechaContratoSocial = fechaContratoSocial;
	}

	public SimpleWS getTipoClave() {
		return tipoClave;
	}

	public void setTipoClave(SimpleWS tipoClave) {
		this.tipoClave = tipoClave;
	}

	public String getEstadoClave() {
		return estadoClave;
	}

	public void setEstadoClave(String estadoClave) {
		this.estadoClave = estadoClave;
	}

	public String getTipoPersona() {
		return tipoPersona;
	}

	public void setTipoPersona(String tipoPersona) {
		this.tipoPersona = tipoPersona;
	}

	public SimpleWS getActividadPrincipal() {
		return actividadPrincipal;
	}

	public void setActividadPrincipal(SimpleWS actividadPrincipal) {
		this.actividadPrincipal = actividadPrincipal;
	}

	public List<DireccionWS> getDomicilios() {
		return domicilios;
	}

	public void setDomicilios(List<DireccionWS> domicilios) {
		this.domicilios = domicilios;
	}	
}
