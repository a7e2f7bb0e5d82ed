/*
 * A TipoBasic type for supplier data whose text form is its inherited name and description joined
 * by one space.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

public class TipoProveedorDato
  extends TipoBasic
  implements Serializable
{
  private static final long serialVersionUID = 8637524754083024071L;
  
  @Override
  public String toString()
  {
    return super.getNombre() + " " + super.getDescripcion();
  }
}
