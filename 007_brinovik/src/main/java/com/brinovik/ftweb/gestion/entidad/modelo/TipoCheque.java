/*
 * Provides two shared TipoCheque instances keyed by the "no a la orden" flag:
 * NO_A_LA_ORDEN_INSTANCE has id 1 and A_LA_ORDEN_INSTANCE has id 0.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

public class TipoCheque
  extends TipoBasic
  implements Serializable
{
  private static final long serialVersionUID = 1953014435783212226L;
  public static final Long ID_NO_A_LA_ORDEN_FALSE = Long.valueOf(0L);
  public static final Long ID_NO_A_LA_ORDEN_TRUE = Long.valueOf(1L);
  public static TipoCheque NO_A_LA_ORDEN_INSTANCE = new TipoCheque(ID_NO_A_LA_ORDEN_TRUE, "NO a la Orden TRUE");
  public static TipoCheque A_LA_ORDEN_INSTANCE = new TipoCheque(ID_NO_A_LA_ORDEN_FALSE, "NO a la Orden FALSE");
  
  private TipoCheque() {}
  
  /**
   * Fills the inherited id, name and description, using the given name for both text fields.
   */
  private TipoCheque(Long idTipoCheque, String nombre)
  {
    this.id = idTipoCheque;
    this.nombre = nombre;
    this.descripcion = nombre;
  }
}
