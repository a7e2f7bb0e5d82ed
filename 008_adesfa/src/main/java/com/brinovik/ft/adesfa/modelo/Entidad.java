/*
 * Describes an organisation through the strings Codigo, Cuit, Sucursal, RazonSocial, Direccion and
 * CodParaFinanciador, plus a separate CodigoADESFA. Financiador and Institucion extend it without
 * adding members, so they share these properties and their XML mapping.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Entidad {

  private String CodigoADESFA;
  private String Codigo;
  private String Cuit;
  private String Sucursal;
  private String RazonSocial;
  private String Direccion;
  private String CodParaFinanciador;

  public String getCodigoADESFA() {
    return CodigoADESFA;
  }

  public void setCodigoADESFA(String codigoADESFA) {
    CodigoADESFA = codigoADESFA;
  }

  @XmlElement(name = "Codigo", namespace = "validartarjetans")
  public String getCodigo() {
    return Codigo;
  }

  public void setCodigo(String codigo) {
    Codigo = codigo;
  }

  @XmlElement(name = "Cuit", namespace = "validartarjetans")
  public String getCuit() {
    return Cuit;
  }

  public void setCuit(String cuit) {
    Cuit = cuit;
  }

  @XmlElement(name = "Sucursal", namespace = "validartarjetans")
  public String getSucursal() {
    return Sucursal;
  }

  public void setSucursal(String sucursal) {
    Sucursal = sucursal;
  }

  @XmlElement(name = "RazonSocial", namespace = "validartarjetans")
  public String getRazonSocial() {
    return RazonSocial;
  }

  public void setRazonSocial(String razonSocial) {
    RazonSocial = razonSocial;
  }

  @XmlElement(name = "Direccion", namespace = "validartarjetans")
  public String getDireccion() {
    return Direccion;
  }

  public void setDireccion(String direccion) {
    Direccion = direccion;
  }

  @XmlElement(name = "CodParaFinanciador", namespace = "validartarjetans")
  public String getCodParaFinanciador() {
    return CodParaFinanciador;
  }

  public void setCodParaFinanciador(String codParaFinanciador) {
    CodParaFinanciador = codParaFinanciador;
  }

}
