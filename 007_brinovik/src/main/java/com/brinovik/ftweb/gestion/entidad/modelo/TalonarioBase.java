/*
 * Models a talonario as an entity holding a number range, a next number, own and strict flags, an
 * invoice letter, an issuing centre, and sets of value types, operation types and entity types. A
 * transient autonumeracion value is seeded lazily from proximoNumero. toString and equals combine
 * the inherited name, code and id with the range.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.Set;

public class TalonarioBase
  extends Entidad
{
  private static final long serialVersionUID = -1754082445085978532L;
  public static final String TALONARIO_NO_ENCONTRADO = "Falta definir Talonario";
  public static final String TALONARIO_INVALIDO = "Talonario Inválido para la Rendición";
  public static final String TALONARIO_MAL_CONFIGURADO = "Talonario mal configurado";
  private Long numeroDesde;
  private Long numeroHasta;
  private Long proximoNumero;
  /**
   * Because this field is transient, Java serialization leaves it out, and the next
   * getAutonumeracion call seeds it again.
   */
  private transient Long autonumeracion;
  private Boolean propio;
  private Boolean estricto;
  private String letraFactura;
  private CentroEmision centroEmision;
  private Set<? extends TipoValorBase> tiposValor;
  private Set<? extends TipoOperacionBase> operaciones;
  private Set<TipoEntidad> tiposEntidad;
  
  public Long getProximoNumero()
  {
    return this.proximoNumero;
  }
  
  public void setProximoNumero(Long proximoNumero)
  {
    this.proximoNumero = proximoNumero;
  }
  
  public Long getNumeroDesde()
  {
    return this.numeroDesde;
  }
  
  public void setNumeroDesde(Long numeroDesde)
  {
    this.numeroDesde = numeroDesde;
  }
  
  public Long getNumeroHasta()
  {
    return this.numeroHasta;
  }
  
  public void setNumeroHasta(Long numeroHasta)
  {
    this.numeroHasta = numeroHasta;
  }
  
  public static final Long TIPO_ENTIDAD = Long.valueOf(31L);
  
  @Override
  public Long getIdTipoEntidad()
  {
    return TIPO_ENTIDAD;
  }
  
  /**
   * Calls Entidad's getTipoEntidad directly, so any subclass override of that method is bypassed.
   */
  public TipoEntidad getSuperTipoEntidad()
  {
    return super.getTipoEntidad();
  }
  
  /**
   * Requires both flags to be set, because getPropioEstricto unboxes them. A third-party,
   * non-strict talonario numbered 1 to 500 ends with "De 3ros-No Estricto(1-500)".
   */
  @Override
  public String toString()
  {
    return super.toString() + " " + getPropioEstricto() + "(" + getNumeroDesde() + "-" + getNumeroHasta() + ")";
  }
  
  /**
   * The first read copies proximoNumero, for example 150, and later reads keep returning 150 even
   * if proximoNumero changes. Only setAutonumeracion changes the value, and setting it to null
   * makes the next read copy proximoNumero again.
   */
  public Long getAutonumeracion()
  {
    if (this.autonumeracion == null) {
      this.autonumeracion = getProximoNumero();
    }
    return this.autonumeracion;
  }
  
  public void setAutonumeracion(Long autonumeracion)
  {
    this.autonumeracion = autonumeracion;
  }
  
  public Set<? extends TipoValorBase> getTiposValor()
  {
    return this.tiposValor;
  }
  
  public void setTiposValor(Set<? extends TipoValorBase> tiposValor)
  {
    this.tiposValor = tiposValor;
  }
  
  /**
   * Matches first on equal non-null ids, and otherwise on equalsNull for name, code, range start
   * and range end. Two talonarios with different ids therefore still compare equal when those four
   * agree. A non-TalonarioBase argument fails the cast and a null argument fails on t.getNombre();
   * both exceptions fall back to the inherited equals.
   */
  @Override
  public boolean equals(Object o)
  {
    try
    {
      TalonarioBase t = (TalonarioBase)o;
      if ((getId() != null) && (t != null) && (t.getId() != null) && (getId().equals(t.getId()))) {
        return true;
      }
      if ((equalsNull(getNombre(), t.getNombre())) && (equalsNull(getCodigo(), t.getCodigo())) && (equalsNull(getNumeroDesde(), t.getNumeroDesde())) && (equalsNull(getNumeroHasta(), t.getNumeroHasta()))) {
        return true;
      }
      return false;
    }
    catch (Exception e)
    {
      return super.equals(o);
    }
  }
  
  public Boolean isPropio()
  {
    return this.propio;
  }
  
  public Boolean getPropio()
  {
    return this.propio;
  }
  
  public Boolean isEstricto()
  {
    return this.estricto;
  }
  
  public Boolean getEstricto()
  {
    return this.estricto;
  }
  
  public void setPropio(Boolean propio)
  {
    this.propio = propio;
  }
  
  /**
   * Both flags must be non-null because they are unboxed; with propio false and estricto false the
   * result is "De 3ros-No Estricto".
   */
  public String getPropioEstricto()
  {
    return (isPropio().booleanValue() ? "Propio" : "De 3ros") + "-" + (isEstricto().booleanValue() ? " " : "No ") + "Estricto";
  }
  
  public void setEstricto(Boolean estricto)
  {
    this.estricto = estricto;
  }
  
  public Set<? extends TipoOperacionBase> getOperaciones()
  {
    return this.operaciones;
  }
  
  public void setOperaciones(Set<? extends TipoOperacionBase> operaciones)
  {
    this.operaciones = operaciones;
  }
  
  public Set<TipoEntidad> getTiposEntidad()
  {
    return this.tiposEntidad;
  }
  
  public void setTiposEntidad(Set<TipoEntidad> tiposEntidad)
  {
    this.tiposEntidad = tiposEntidad;
  }
  
  public String getLetraFactura()
  {
    return this.letraFactura;
  }
  
  public void setLetraFactura(String letraFactura)
  {
    this.letraFactura = letraFactura;
  }
  
  public CentroEmision getCentroEmision()
  {
    return this.centroEmision;
  }
  
  public void setCentroEmision(CentroEmision centroEmision)
  {
    this.centroEmision = centroEmision;
  }
}
