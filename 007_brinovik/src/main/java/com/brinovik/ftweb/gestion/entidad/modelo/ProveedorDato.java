/*
 * Holds a named, described data item tied to a TipoProveedorDato, on top of the Basic base.
 * toString joins name and description with a space and prints "null" for a missing part, while the
 * audit value includes only the name.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.io.Serializable;

public class ProveedorDato
  extends Basic
  implements Serializable
{
  private static final long serialVersionUID = 2911776817135392713L;
  private String nombre;
  private String descripcion;
  private TipoProveedorDato tipoProveedorDato;
  
  public String getNombre()
  {
    return this.nombre;
  }
  
  public void setNombre(String nombre)
  {
    this.nombre = nombre;
  }
  
  public String getDescripcion()
  {
    return this.descripcion;
  }
  
  public void setDescripcion(String descripcion)
  {
    this.descripcion = descripcion;
  }
  
  public TipoProveedorDato getTipoProveedorDato()
  {
    return this.tipoProveedorDato;
  }
  
  public void setTipoProveedorDato(TipoProveedorDato tipoProveedorDato)
  {
    this.tipoProveedorDato = tipoProveedorDato;
  }
  
  @Override
  public String toString()
  {
    return this.nombre + " " + this.descripcion;
  }
  
  /**
   * Builds "nombre=<name>" when a name is set and an empty string otherwise, then passes it to the
   * inherited formatearValorParaAuditar; description and type never enter the audit text.
   */
  @Override
  public String valorParaAuditar()
  {
    String resultado = new String();
    if (this.nombre != null) {
      resultado = resultado + "nombre=" + this.nombre;
    }
    return formatearValorParaAuditar(resultado);
  }
}
