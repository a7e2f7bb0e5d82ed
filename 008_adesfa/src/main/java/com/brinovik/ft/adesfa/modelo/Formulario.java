/*
 * Identifies a form by date, type, number, series, special authorisation number and form number.
 * Each is a string bound to a same-named element in the validartarjetans namespace.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Formulario {
  
  
  /**
   * Fecha is text, so no date format is enforced here, and whatever string is set is what gets
   * marshalled.
   */
  private String Fecha;
  private String Tipo;
  /**
   * Numero and NroFormulario are independent properties mapped to separate elements, so setting
   * one does not fill the other.
   */
  private String Numero;
  private String Serie;
  private String NroAutEspecial;
  private String NroFormulario;
  
  @XmlElement(name="Fecha",namespace = "validartarjetans")
  public String getFecha() {
    return Fecha;
  }

  public void setFecha(String fecha) {
    Fecha = fecha;
  }
  
  @XmlElement(name="Tipo",namespace = "validartarjetans")
  public String getTipo() {
    return Tipo;
  }
  
  public void setTipo(String tipo) {
    Tipo = tipo;
  }
  
  @XmlElement(name="Numero",namespace = "validartarjetans")
  public String getNumero() {
    return Numero;
  }
  
  public void setNumero(String numero) {
    Numero = numero;
  }
  
  @XmlElement(name="Serie",namespace = "validartarjetans")
  public String getSerie() {
    return Serie;
  }
  
  public void setSerie(String serie) {
    Serie = serie;
  }
  
  @XmlElement(name="NroAutEspecial",namespace = "validartarjetans")
  public String getNroAutEspecial() {
    return NroAutEspecial;
  }
  
  public void setNroAutEspecial(String nroAutEspecial) {
    NroAutEspecial = nroAutEspecial;
  }
  
  @XmlElement(name="NroFormulario",namespace = "validartarjetans")
  public String getNroFormulario() {
    return NroFormulario;
  }
  
  public void setNroFormulario(String nroFormulario) {
    NroFormulario = nroFormulario;
  }

}
