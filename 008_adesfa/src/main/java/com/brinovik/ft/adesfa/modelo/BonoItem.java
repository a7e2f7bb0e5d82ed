/*
 * Describes one bono line, extending CobAdicItem with provider, cost, coverage amounts, use,
 * observations and the flags Liquida, Repone and ExisteCobertura. Eleven string properties are
 * bound by annotated getters to same-named elements in the validartarjetans namespace. Numero and
 * PorcentajeCobertura are overridden with fields of this class, while CantidadAprobada comes
 * unchanged from the superclass.
 */
package com.brinovik.ft.adesfa.modelo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Objeto Bono item, sigue el patron de Cobertura Adicional Item.
 * 
 */
public class BonoItem extends CobAdicItem{

  /**
   * Numero and PorcentajeCobertura shadow the private CobAdicItem fields of the same names. The
   * overriding setters write only these copies, so the superclass fields stay null on a BonoItem
   * unless super's setters are called, and every read must go through the overridden getters.
   */
  private String Numero;
  private String Observaciones;
  private String Proveedor;
  private String PorcentajeCobertura;
  private String Liquida;
  private String Repone;
  private String CostoBono;
  private String Uso;
  private String ImporteCobertura;
  private String ImporteGentileza;
  private String ExisteCobertura;
  private List<Proveedor> ProveedoresPosibles;
  private List<MensajeAdicional> MensajesAdicionales;

  @XmlElement(name="Proveedor",namespace = "validartarjetans")
  public String getProveedor() {
    return Proveedor;
  }

  public void setProveedor(String proveedor) {
    Proveedor = proveedor;
  }

  @XmlElement(name="CostoBono",namespace = "validartarjetans")
  public String getCostoBono() {
    return CostoBono;
  }

  public void setCostoBono(String costoBono) {
    CostoBono = costoBono;
  }

  @XmlElement(name="Liquida",namespace = "validartarjetans")
  public String getLiquida() {
    return Liquida;
  }

  public void setLiquida(String liquida) {
    Liquida = liquida;
  }

  @XmlElement(name="Repone",namespace = "validartarjetans")
  public String getRepone() {
    return Repone;
  }

  public void setRepone(String repone) {
    Repone = repone;
  }

  @XmlElement(name="Uso",namespace = "validartarjetans")
  public String getUso() {
    return Uso;
  }

  public void setUso(String uso) {
    Uso = uso;
  }

  public List<Proveedor> getProveedoresPosibles() {
    return ProveedoresPosibles;
  }

  public void setProveedoresPosibles(List<Proveedor> p_ProveedoresPosibles) {
    ProveedoresPosibles = p_ProveedoresPosibles;
  }

  public List<MensajeAdicional> getMensajesAdicionales() {
    return MensajesAdicionales;
  }

  public void setMensajesAdicionales(List<MensajeAdicional> mensajesAdicionales) {
    MensajesAdicionales = mensajesAdicionales;
  }

  @XmlElement(name="ImporteCobertura",namespace = "validartarjetans")
  public String getImporteCobertura() {
    return ImporteCobertura;
  }

  public void setImporteCobertura(String importeCobertura) {
    ImporteCobertura = importeCobertura;
  }

  @XmlElement(name="ImporteGentileza",namespace = "validartarjetans")
  public String getImporteGentileza() {
    return ImporteGentileza;
  }

  public void setImporteGentileza(String importeGentileza) {
    ImporteGentileza = importeGentileza;
  }

  @XmlElement(name="ExisteCobertura",namespace = "validartarjetans")
  public String getExisteCobertura() {
    return ExisteCobertura;
  }

  public void setExisteCobertura(String p_ExisteCobertura) {
    ExisteCobertura = p_ExisteCobertura;
  }
  
  /**
   * The override restates the Numero element name and namespace because it reads this class's
   * field, not the one in the superclass.
   */
  @Override
  @XmlElement(name="Numero",namespace = "validartarjetans")
  public String getNumero() {
    return Numero;
  }

  @Override
  public void setNumero(String numero) {
    Numero = numero;
  }

  @XmlElement(name="Observaciones",namespace = "validartarjetans")
  public String getObservaciones() {
    return Observaciones;
  }

  public void setObservaciones(String observaciones) {
    Observaciones = observaciones;
  }

  /**
   * This follows the same pattern as getNumero: the annotation is restated on the override, so the
   * value in this class's field is the one bound to PorcentajeCobertura.
   */
  @Override
  @XmlElement(name="PorcentajeCobertura",namespace = "validartarjetans")
  public String getPorcentajeCobertura() {
    return PorcentajeCobertura;
  }

  @Override
  public void setPorcentajeCobertura(String porcentajeCobertura) {
    PorcentajeCobertura = porcentajeCobertura;
  }

}
