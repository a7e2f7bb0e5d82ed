/*
 * Pairs a drug code with its description, both plain strings bound to the Codigo and Descripcion
 * elements of the validartarjetans namespace and stored by the setters without checks.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

/**
 * Titulo : Droga. Codigo y descripcion de la Droga.
 * 
 */
public class Droga {

  private String Codigo;
  private String Descripcion;

  @XmlElement(name = "Codigo", namespace = "validartarjetans")
  public String getCodigo() {
    return Codigo;
  }

  public void setCodigo(String codigo) {
    Codigo = codigo;
  }

  @XmlElement(name = "Descripcion", namespace = "validartarjetans")
  public String getDescripcion() {
    return Descripcion;
  }

  public void setDescripcion(String descripcion) {
    Descripcion = descripcion;
  }

}
