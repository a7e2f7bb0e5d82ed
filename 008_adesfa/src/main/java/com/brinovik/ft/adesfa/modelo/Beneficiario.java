/*
 * Carries one person's data as nine plain strings, each bound through an annotated getter to a
 * same-named element in the validartarjetans namespace. Each setter stores its argument as given,
 * so nothing is parsed, trimmed or checked, and a null value is left out when marshalled.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Beneficiario {
  
  private String TipoDoc;
  private String NroDoc;
  private String Apellido;
  private String Nombre;
  private String Sexo;
  /**
   * The birth date is kept as text, not as a date type, so its format is whatever the caller or
   * the unmarshalled XML supplies.
   */
  private String FechaNacimiento;
  private String Parentesco;
  /**
   * Edad and EdadUnidad are stored on their own and are not derived from FechaNacimiento here, so
   * changing the birth date does not update them; a caller that sets one must keep the others
   * consistent.
   */
  private String EdadUnidad;
  private String Edad;
  
  @XmlElement(name="TipoDoc",namespace = "validartarjetans")
  public String getTipoDoc() {
    return TipoDoc;
  }

  public void setTipoDoc(String tipoDoc) {
    TipoDoc = tipoDoc;
  }

  @XmlElement(name="NroDoc",namespace = "validartarjetans")
  public String getNroDoc() {
    return NroDoc;
  }

  public void setNroDoc(String nroDoc) {
    NroDoc = nroDoc;
  }

  @XmlElement(name="Apellido",namespace = "validartarjetans")
  public String getApellido() {
    return Apellido;
  }

  public void setApellido(String apellido) {
    Apellido = apellido;
  }

  @XmlElement(name="Nombre",namespace = "validartarjetans")
  public String getNombre() {
    return Nombre;
  }

  public void setNombre(String nombre) {
    Nombre = nombre;
  }

  @XmlElement(name="Sexo",namespace = "validartarjetans")
  public String getSexo() {
    return Sexo;
  }

  public void setSexo(String sexo) {
    Sexo = sexo;
  }

  @XmlElement(name="FechaNacimiento",namespace = "validartarjetans")
  public String getFechaNacimiento() {
    return FechaNacimiento;
  }

  public void setFechaNacimiento(String fechaNacimiento) {
    FechaNacimiento = fechaNacimiento;
  }

  @XmlElement(name="Parentesco",namespace = "validartarjetans")
  public String getParentesco() {
    return Parentesco;
  }

  public void setParentesco(String parentesco) {
    Parentesco = parentesco;
  }

  @XmlElement(name="EdadUnidad",namespace = "validartarjetans")
  public String getEdadUnidad() {
    return EdadUnidad;
  }

  public void setEdadUnidad(String edadUnidad) {
    EdadUnidad = edadUnidad;
  }

  @XmlElement(name="Edad",namespace = "validartarjetans")
  public String getEdad() {
    return Edad;
  }

  public void setEdad(String edad) {
    Edad = edad;
  }
}
