/*
 * Holds a card's data as eight strings: number, track, version, expiry, entry mode, provisional
 * flag, plan and cvc2. Each is bound by an annotated getter to a same-named validartarjetans
 * element. The setters store values as given, so the expiry is not parsed and the flags are not
 * checked.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Credencial {

  private String Numero;
  private String Track;
  private String Version;
  private String Vencimiento;
  private String ModoIngreso;
  private String EsProvisorio;
  private String Plan;
  private String cvc2;

  
  @XmlElement(name="EsProvisorio",namespace = "validartarjetans")
  public String getEsProvisorio() {
    return EsProvisorio;
  }

  public void setEsProvisorio(String esProvisorio) {
    EsProvisorio = esProvisorio;
  }

  @XmlElement(name="ModoIngreso",namespace = "validartarjetans")
  public String getModoIngreso() {
    return ModoIngreso;
  }

  public void setModoIngreso(String modoIngreso) {
    ModoIngreso = modoIngreso;
  }

  @XmlElement(name="Numero",namespace = "validartarjetans")
  public String getNumero() {
    return Numero;
  }

  public void setNumero(String numero) {
    Numero = numero;
  }

  @XmlElement(name="Plan",namespace = "validartarjetans")
  public String getPlan() {
    return Plan;
  }

  public void setPlan(String plan) {
    Plan = plan;
  }

  @XmlElement(name="Track",namespace = "validartarjetans")
  public String getTrack() {
    return Track;
  }

  public void setTrack(String track) {
    Track = track;
  }

  @XmlElement(name="Vencimiento",namespace = "validartarjetans")
  public String getVencimiento() { 
    return Vencimiento;
  }

  /**
   * The parameter has the field's name, so the this. prefix is needed; without it the assignment
   * would write the parameter to itself and leave the field unchanged.
   */
  public void setVencimiento(String Vencimiento) {
    this.Vencimiento = Vencimiento;
  }

  @XmlElement(name="Version",namespace = "validartarjetans")
  public String getVersion() {
    return Version;
  }

  public void setVersion(String version) {
    Version = version;
  }
  
  /**
   * The lowercase getcvc2 still yields a bean property called cvc2, and the annotation fixes the
   * element name to match the field.
   */
  @XmlElement(name="cvc2",namespace = "validartarjetans")
  public String getcvc2() {
    return cvc2;
  }

  public void setcvc2(String cvc2) {
    this.cvc2 = cvc2;
  }  
}
