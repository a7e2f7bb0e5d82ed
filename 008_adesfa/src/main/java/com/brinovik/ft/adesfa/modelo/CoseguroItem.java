/*
 * Adds a requested quantity and a coverage amount to the CobAdicItem fields for one coseguro line.
 * Unlike BonoItem it overrides nothing, so Numero, PorcentajeCobertura and CantidadAprobada use
 * the superclass fields.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

/**
 * Detalle de un Coseguro
 */
public class CoseguroItem extends CobAdicItem {

  private String ImporteCobertura;
  private String CantidadSolicitada;

  @XmlElement(name="CantidadSolicitada",namespace = "validartarjetans")
  public String getCantidadSolicitada() {
    return CantidadSolicitada;
  }

  public void setCantidadSolicitada(String cantidadSolicitada) {
    CantidadSolicitada = cantidadSolicitada;
  }

  @XmlElement(name="ImporteCobertura",namespace = "validartarjetans")
  public String getImporteCobertura() {
    return ImporteCobertura;
  }

  public void setImporteCobertura(String p_ImporteCobertura) {
    ImporteCobertura = p_ImporteCobertura;
  }

}
