/*
 * Holds two string values for the RequiereDatosRetira and RequierePresentacionFisica elements of
 * the validartarjetans namespace. JAXB reads and writes them through the annotated getters and the
 * matching setters, and nothing checks the stored text.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Accion {
  
  private String RequiereDatosRetira;

  private String RequierePresentacionFisica;

  @XmlElement(name="RequiereDatosRetira", namespace = "validartarjetans")
  public String getRequiereDatosRetira() {
    return RequiereDatosRetira;
  }

  public void setRequiereDatosRetira(String requiereDatosRetira) {
    RequiereDatosRetira = requiereDatosRetira;
  }

  @XmlElement(name="RequierePresentacionFisica", namespace = "validartarjetans")
  public String getRequierePresentacionFisica() {
    return RequierePresentacionFisica;
  }

  public void setRequierePresentacionFisica(String requierePresentacionFisica) {
    RequierePresentacionFisica = requierePresentacionFisica;
  }

}
