/*
 * Groups a prescription header (Receta, from the parent package) with its list of ItemReceta
 * lines, plus order and reference numbers, for exchange as XML in the validartarjetans namespace.
 * Orden, NroReferencia and EncabezadoReceta map to single elements. The detail list is wrapped in
 * a DetalleReceta element that holds one ItemReceta element per entry.
 */
package com.brinovik.ft.adesfa.modelo;

import com.brinovik.ft.adesfa.Receta;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Titulo : Cobertura Adicional. La Informacion de Cobertura Adicional esta
 * compuesta por la informacion de Encabezado y detalle de la Receta.
 * 
 */
public class CoberturaAdicional {

  private String NroReferenciaCancel;
  private Receta EncabezadoReceta;
  /**
   * Starts as null. Under the wrapper, JAXB leaves out DetalleReceta for a null list but writes an
   * empty DetalleReceta element for an empty one.
   */
  private List<ItemReceta> DetalleReceta;

  private String Orden;

  private String NroReferencia;

  @XmlElement(name="Orden",namespace = "validartarjetans")
  public String getOrden() {
    return Orden;
  }

  public void setOrden(String orden) {
    Orden = orden;
  }

  @XmlElement(name="NroReferencia",namespace = "validartarjetans")
  public String getNroReferencia() {
    return NroReferencia;
  }

  public void setNroReferencia(String nroReferencia) {
    NroReferencia = nroReferencia;
  }

  /**
   * Numero de Referencia a ser cancelado.
   */
  public String getNroReferenciaCancel() {
    return NroReferenciaCancel;
  }

  public void setNroReferenciaCancel(String nroReferenciaCancel) {
    NroReferenciaCancel = nroReferenciaCancel;
  }

  @XmlElement(name="EncabezadoReceta",namespace = "validartarjetans")
  public Receta getEncabezadoReceta() {
    return EncabezadoReceta;
  }

  public void setEncabezadoReceta(Receta p_EncabezadoReceta) {
    EncabezadoReceta = p_EncabezadoReceta;
  }

  @XmlElementWrapper(name="DetalleReceta",namespace = "validartarjetans")
  @XmlElement(name="ItemReceta",namespace = "validartarjetans")
  public List<ItemReceta> getDetalleReceta() {
    return DetalleReceta;
  }

  public void setDetalleReceta(List<ItemReceta> p_DetalleReceta) {
    DetalleReceta = p_DetalleReceta;
  }

}
