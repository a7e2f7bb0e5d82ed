/*
 * Holds the settings of a master-data prototype: a name, an Estado, a table described by its name,
 * identifier and description, and two flags kept as strings. The text form joins nombre and
 * descripcionTabla, and the audit value passes that same text through the inherited
 * formatearValorParaAuditar.
 */
package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

public class PrototipoMaestroDatos extends Basic {

	private static final long serialVersionUID = 2105568841450653363L;
	
	private String nombre;
	private Estado estado;
	private String nombreTabla;
	private String identificadorTabla;
	private String descripcionTabla;
	/**
	 * soloLectura and autocrear are free strings; nothing in this class checks or restricts their
	 * values.
	 */
	private String soloLectura;
	private String autocrear;
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	public String getNombreTabla() {
		return nombreTabla;
	}
	public void setNombreTabla(String nombreTabla) {
		this.nombreTabla = nombreTabla;
	}
	public String getIdentificadorTabla() {
		return identificadorTabla;
	}
	public void setIdentificadorTabla(String identificadorTabla) {
		this.identificadorTabla = identificadorTabla;
	}
	
	public String getDescripcionTabla() {
		return descripcionTabla;
	}
	public void setDescripcionTabla(String descripcionTabla) {
		this.descripcionTabla = descripcionTabla;
	}
	public String getSoloLectura() {
		return soloLectura;
	}
	public void setSoloLectura(String soloLectura) {
		this.soloLectura = soloLectura;
	}
	public String getAutocrear() {
		return autocrear;
	}
	public void setAutocrear(String autocrear) {
		this.autocrear = autocrear;
	}
	
	@Override
	public String toString() {
		
		// Either field may be null and then prints as the word null, for example "Clientes -
		// null".
		return nombre + " - " + descripcionTabla;
	}
	
	
	@Override
	public String valorParaAuditar() {
		// The audit value is built from toString, so any change to toString also changes what is
		// audited.
		return formatearValorParaAuditar(this.toString());
	}

}
