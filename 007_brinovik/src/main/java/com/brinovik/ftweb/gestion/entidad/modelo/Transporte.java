/*
 * Models a transport carrier as a commercial entity with entity-type id 38 and an expedicion flag.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

public class Transporte
  extends EntidadComercial
{
  private static final long serialVersionUID = 4832952020653689037L;
  private Boolean expedicion;
  public static final Long TIPO_ENTIDAD = new Long(38L);
  
  public Boolean getExpedicion()
  {
    return this.expedicion;
  }
  
  public void setExpedicion(Boolean expedicion)
  {
    this.expedicion = expedicion;
  }
  
  /**
   * Maps the flag to "SI" or "NO" by unboxing it, so expedicion must be set.
   */
  public String getEsExpedicion()
  {
    return getExpedicion().booleanValue() ? "SI" : "NO";
  }
  
  @Override
  public Long getIdTipoEntidad()
  {
    return TIPO_ENTIDAD;
  }
}
