/*
 * Bundles a code and a number with the Beneficiario, Credencial, Formulario and Prescriptor
 * objects of one coseguro, each bound as a nested element in the validartarjetans namespace.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Coseguro {
  
  private String Codigo;
  private String Numero;
  /**
   * Four fields share the names of their types. Inside this class a bare Beneficiario, Credencial,
   * Formulario or Prescriptor in an expression means the field, because a variable obscures a type
   * of the same name, so static members of those types would need package-qualified names.
   */
  private Beneficiario Beneficiario;
  private Credencial Credencial;
  private Formulario Formulario;
  private Prescriptor Prescriptor;
  
  
  @XmlElement(name="Beneficiario",namespace = "validartarjetans")
  public Beneficiario getBeneficiario() {
    return Beneficiario;
  }

  public void setBeneficiario(Beneficiario beneficiario) {
    Beneficiario = beneficiario;
  }

  @XmlElement(name="Codigo",namespace = "validartarjetans")
  public String getCodigo() {
    return Codigo;
  }

  public void setCodigo(String codigo) {
    Codigo = codigo;
  }
  
  @XmlElement(name="Credencial",namespace = "validartarjetans")
  public Credencial getCredencial() {
    return Credencial;
  }

  public void setCredencial(Credencial credencial) {
    Credencial = credencial;
  }

  @XmlElement(name="Formulario",namespace = "validartarjetans")
  public Formulario getFormulario() {
    return Formulario;
  }

  public void setFormulario(Formulario formulario) {
    Formulario = formulario;
  }

  @XmlElement(name="Numero",namespace = "validartarjetans")
  public String getNumero() {
    return Numero;
  }

  public void setNumero(String numero) {
    Numero = numero;
  }
  
  @XmlElement(name="Prescriptor",namespace = "validartarjetans")
  public Prescriptor getPrescriptor() {
    return Prescriptor;
  }

  public void setPrescriptor(Prescriptor prescriptor) {
    Prescriptor = prescriptor;
  }


}
