/*
 * Base for coverage detail lines, extended by BonoItem and CoseguroItem. It holds a number, a
 * coverage percentage and an approved quantity as strings bound to validartarjetans elements.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

/**
 * Detalle de coberturas: Bonos y Coseguros
 * 
 */
public class CobAdicItem {

  private String Numero;
  /**
   * Although it is documented as 0 to 100, the value is a String that the setter stores unchecked,
   * so the caller must enforce the range and format.
   */
  private String PorcentajeCobertura;
  private String CantidadAprobada;
  
  /**
   * Numero de Coseguro / Bono
   */
  @XmlElement(name="Numero",namespace = "validartarjetans")
  public String getNumero() {
    return Numero;
  }

  public void setNumero(String numero) {
    Numero = numero;
  }
  /**
   * 0 a 100% de cobertura
   */
  @XmlElement(name="PorcentajeCobertura",namespace = "validartarjetans")
  public String getPorcentajeCobertura() {
    return PorcentajeCobertura;
  }

  public void setPorcentajeCobertura(String cobertura) {
    PorcentajeCobertura = cobertura;
  }
  
  /**
   * Cantidad Autorizada/Aprobada por el Financiador.
   */
  @XmlElement(name="CantidadAprobada",namespace = "validartarjetans")
  public String getCantidadAprobada() {
    return CantidadAprobada;
  }

  public void setCantidadAprobada(String cantidadAprobada) {
    CantidadAprobada = cantidadAprobada;
  }
}
