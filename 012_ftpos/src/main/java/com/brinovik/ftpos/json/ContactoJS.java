/*
 * Converts a Contacto model into JSON form with its id, surname, name, mail, observation, three
 * phone numbers and a nested TipoJS for the contact type. A null model leaves every field null
 * after the id step.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.modelo.Contacto;

public class ContactoJS extends BasicIdJS {
  
  private String apellido;
  private String nombre;
  private String mail;
  private String observacion;
  private TipoJS tipoContacto;
  private String telefonoLinea;
  private String telefonoCelular;
  private String telefonoOtro;

	protected ContactoJS() {      
	}

	/**
	 * BasicIdJS sets the id first and handles null on its own, so the early return here only skips
	 * the contact fields. Strings are copied as they are, with no trimming or validation.
	 */
	public ContactoJS(Contacto modelo) {
    super(modelo);
    if (modelo == null) {
      return;
    }
    
    this.apellido = modelo.getApellido();
    this.nombre = modelo.getNombre();
    this.mail = modelo.getMail();
    this.observacion = modelo.getObservacion();
    this.telefonoLinea = modelo.getTelefonoLinea();
    this.telefonoCelular = modelo.getTelefonoCelular();
    this.telefonoOtro = modelo.getTelefonoOtro();
    // The contact type becomes a TipoJS only when present; otherwise tipoContacto stays null, the
    // same result a null model gives.
    if (modelo.getTipoContacto() != null) {
      this.tipoContacto = new TipoJS(modelo.getTipoContacto());
    }
  }

  public String getApellido() {
    return this.apellido;
  }

  public String getNombre() {
    return this.nombre;
  }

  public String getMail() {
    return this.mail;
  }

  public String getObservacion() {
    return this.observacion;
  }

  public TipoJS getTipoContacto() {
    return this.tipoContacto;
  }

  public String getTelefonoLinea() {
    return this.telefonoLinea;
  }

  public String getTelefonoCelular() {
    return this.telefonoCelular;
  }

  public String getTelefonoOtro() {
    return this.telefonoOtro;
  }

  /**
   * Setters are protected, so anyone can read the values but only this package or a subclass can
   * change them.
   */
  protected void setApellido(String apellido) {
    this.apellido = apellido;
  }
  
  protected void setNombre(String nombre) {
    this.nombre = nombre;
  }
  
  protected void setMail(String mail) {
    this.mail = mail;
  }
  
  protected void setObservacion(String observacion) {
    this.observacion = observacion;
  }
  
  protected void setTipoContacto(TipoJS tipoContacto) {
    this.tipoContacto = tipoContacto;
  }
  
  protected void setTelefonoLinea(String telefonoLinea) {
    this.telefonoLinea = telefonoLinea;
  }
  
  protected void setTelefonoCelular(String telefonoCelular) {
    this.telefonoCelular = telefonoCelular;
  }
  
  protected void setTelefonoOtro(String telefonoOtro) {
    this.telefonoOtro = telefonoOtro;
  }
  

}
