/*
 * Bean for a contact, with name and surname, mail, observacion, the cbu, banco and sucursal
 * strings, three phone strings, a TipoContacto and a NodoPorEntidad. Almost every member is a
 * plain getter or setter. Only valorParaAuditar combines fields: it joins name, surname and the
 * contact type's name into one string for the inherited formatearValorParaAuditar, and it reads
 * the type only after checking with Hibernate that it is loaded.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import org.hibernate.Hibernate;

public class Contacto extends Basic {
	private static final long serialVersionUID = 8059217015100080555L;
	/**
	 * Apellido and Nombre are capitalised, so their setters can assign without "this.". The
	 * lowercase parameters never hide these fields.
	 */
	private String Apellido;

	private String Nombre;

	private String mail;

	private String observacion;

	private TipoContacto tipoContacto;

	private String cbu;

	private String banco;

	private String sucursal;

	private String telefonoLinea;

	private String telefonoCelular;

	private String telefonoOtro;

	private NodoPorEntidad nodoPorEntidad;

	public String getTelefonoLinea() {
		return telefonoLinea;
	}

	public void setTelefonoLinea(String telefonoLinea) {
		this.telefonoLinea = telefonoLinea;
	}

	public String getTelefonoCelular() {
		return telefonoCelular;
	}

	public void setTelefonoCelular(String telefonoCelular) {
		this.telefonoCelular = telefonoCelular;
	}

	public String getTelefonoOtro() {
		return telefonoOtro;
	}

	public void setTelefonoOtro(String telefonoOtro) {
		this.telefonoOtro = telefonoOtro;
	}

	public String getApellido() {
		return Apellido;
	}

	public void setApellido(String apellido) {
		Apellido = apellido;
	}

	public String getNombre() {
		return Nombre;
	}

	public void setNombre(String nombre) {
		Nombre = nombre;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public NodoPorEntidad getNodoPorEntidad() {
		return nodoPorEntidad;
	}

	public void setNodoPorEntidad(NodoPorEntidad nodoPorEntidad) {
		this.nodoPorEntidad = nodoPorEntidad;
	}

	public TipoContacto getTipoContacto() {
		return tipoContacto;
	}

	public void setTipoContacto(TipoContacto tipoContacto) {
		this.tipoContacto = tipoContacto;
	}

	public String valorParaAuditar() {
		String valor = new String();
		// A separator is added only when text already precedes the part. Name N, surname A and
		// type T give "N A, tipoContacto=T". With no name the result is "A, tipoContacto=T", and
		// with nothing set it is "".
		if (Nombre != null) {
			valor += Nombre; 
		}
		if (Apellido != null) {
			valor += (valor.equals("") ? "" : " ") + Apellido;
		}
		// Hibernate.isInitialized is tested first, so an unloaded proxy is never dereferenced here
		// and no lazy load is triggered during auditing. The null checks then skip a missing type
		// or a type without a name.
		if (Hibernate.isInitialized(getTipoContacto()) && getTipoContacto() != null && getTipoContacto().getNombre() != null) {
			valor += (valor.equals("") ? "" : ", ") + "tipoContacto="+getTipoContacto().getNombre();
		}
		return formatearValorParaAuditar(valor);
	}

	/**
	 * @return the cbu
	 */
	public String getCbu() {
		return cbu;
	}

	/**
	 * @param cbu the cbu to set
	 */
	public void setCbu(String cbu) {
		this.cbu = cbu;
	}

	/**
	 * @return the banco
	 */
	public String getBanco() {
		return banco;
	}

	/**
	 * @param banco the banco to set
	 */
	public void setBanco(String banco) {
		this.banco = banco;
	}

	/**
	 * @return the sucursal
	 */
	public String getSucursal() {
		return sucursal;
	}

	/**
	 * @param sucursal the sucursal to set
	 */
	public void setSucursal(String sucursal) {
		this.sucursal = sucursal;
	}
}
