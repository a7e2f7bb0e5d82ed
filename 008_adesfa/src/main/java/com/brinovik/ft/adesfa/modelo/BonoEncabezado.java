/*
 * Holds header data for a bono: its number and use, the lists of ReqFabricantes and possible
 * Proveedor entries, point balances, a points message and consumption settings. Seven string
 * properties carry @XmlElement names in the validartarjetans namespace. The two lists and the
 * three consumption properties have no annotation, so their XML naming is not fixed here. Both
 * lists start as empty ArrayLists, so their getters return a non-null list until a setter replaces
 * it.
 */
package com.brinovik.ft.adesfa.modelo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class BonoEncabezado {
  
  private String Numero;
  private String Uso;  
  /**
   * The getter hands back this same list, not a copy, so adding to it changes this header
   * directly; passing null to the setter makes the getter return null.
   */
  private List<ReqFabricantes> ReqFabricantes = new ArrayList<ReqFabricantes>();
  private List<Proveedor> ProveedoresPosibles = new ArrayList<Proveedor>();
  private String PuntosCliente;
  private String PuntosAccCliente;
  private String PuntosPrestador;
  private String PuntosAccPrestador;
  private String MensajePuntos;

  /**
   * Meant to take one of the four codes below, but the setter stores any string, so a value
   * outside "0" to "3" is kept as is; for example setConsumePuntos(CONSUME_PUNTOS_SOLO_SI_CUBRE)
   * stores "2".
   */
  private String ConsumePuntos;
  public static final String CONSUME_PUNTOS_NO_UTILIZAR = "0";
  public static final String CONSUME_PUNTOS_UTILIZAR_TODOS = "1";
  public static final String CONSUME_PUNTOS_SOLO_SI_CUBRE = "2";
  public static final String CONSUME_PUNTOS_USAR_CANT_ESPECIFICADA = "3";
  
  /**
   * PuntosAConsumir and PuntosConsumidos are separate strings, and nothing in this class compares
   * them or ties them to ConsumePuntos.
   */
  private String PuntosAConsumir;
  private String PuntosConsumidos;  

  @XmlElement(name="Numero",namespace = "validartarjetans")
  public String getNumero() {
    return Numero;
  }

  public void setNumero(String numero) {
    Numero = numero;
  }

  @XmlElement(name="Uso",namespace = "validartarjetans")
  public String getUso() {
    return Uso;
  }

  public void setUso(String p_Uso) {
    Uso = p_Uso;
  }  

  public List<ReqFabricantes> getReqFabricantes() {
    return ReqFabricantes;
  }

  public void setReqFabricantes(List<ReqFabricantes> p_ReqFabricantes) {
    ReqFabricantes = p_ReqFabricantes;
  }
  
  public List<Proveedor> getProveedoresPosibles() {
    return ProveedoresPosibles;
  }

  public void setProveedoresPosibles(List<Proveedor> p_ProveedoresPosibles) {
    ProveedoresPosibles = p_ProveedoresPosibles;
  }

  @XmlElement(name="PuntosCliente",namespace = "validartarjetans")
  public String getPuntosCliente() {
    return PuntosCliente;
  }

  public void setPuntosCliente(String p_PuntosCliente) {
    PuntosCliente = p_PuntosCliente;
  }
  
  @XmlElement(name="PuntosPrestador",namespace = "validartarjetans")
  public String getPuntosPrestador() {
    return PuntosPrestador;
  }

  public void setPuntosPrestador(String p_PuntosPrestador) {
    PuntosPrestador = p_PuntosPrestador;
  }  

  @XmlElement(name="MensajePuntos",namespace = "validartarjetans")
  public String getMensajePuntos() {
    return MensajePuntos;
  }

  public void setMensajePuntos(String p_MensajePuntos) {
    MensajePuntos = p_MensajePuntos;
  }

  @XmlElement(name="PuntosAccCliente",namespace = "validartarjetans")
  public String getPuntosAccCliente() {
    return PuntosAccCliente;
  }

  public void setPuntosAccCliente(String p_PuntosAccCliente) {
    PuntosAccCliente = p_PuntosAccCliente;
  }
  
  @XmlElement(name="PuntosAccPrestador",namespace = "validartarjetans")
  public String getPuntosAccPrestador() {
    return PuntosAccPrestador;
  }

  public void setPuntosAccPrestador(String p_PuntosAccPrestador) {
    PuntosAccPrestador = p_PuntosAccPrestador;
  } 

  public String getConsumePuntos() {
    return ConsumePuntos;
  }

  public void setConsumePuntos(String p_ConsumePuntos) {
    ConsumePuntos = p_ConsumePuntos;
  }

  public String getPuntosAConsumir() {
    return PuntosAConsumir;
  }

  public void setPuntosAConsumir(String p_PuntosAConsumir) {
    PuntosAConsumir = p_PuntosAConsumir;
  }  

  public String getPuntosConsumidos() {
    return PuntosConsumidos;
  }

  public void setPuntosConsumidos(String p_PuntosConsumidos) {
    PuntosConsumidos = p_PuntosConsumidos;
  }
}
