/*
 * Converts a Ciudad model into JSON form with its id, name, description and a nested ProvinciaJS;
 * a null model leaves every field null.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.modelo.Ciudad;

public class CiudadJS extends BasicIdJS {

  private String nombre;
  private String descripcion;
  private ProvinciaJS provincia; 

	protected CiudadJS() {      
	}

	public CiudadJS(Ciudad modelo) {
	  super(modelo);
		if (modelo == null) {
			return;
    }
    
		this.nombre = modelo.getNombre();
		this.descripcion = modelo.getDescripcion();
		// The province is wrapped only when present, so for a city without one provincia stays
		// null rather than holding an empty ProvinciaJS.
		if (modelo.getProvincia() != null) {
		  this.provincia = new ProvinciaJS(modelo.getProvincia());
		}
		
	}

  public String getNombre() {
    return this.nombre;
  }

  public String getDescripcion() {
    return this.descripcion;
  }

  public ProvinciaJS getProvincia() {
    return this.provincia;
  }

  protected void setNombre(String nombre) {
    this.nombre = nombre;
  }

  protected void setDescripcion(String descripcion) {
    this.descripcion = descripcion;
  }

  protected void setProvincia(ProvinciaJS provincia) {
    this.provincia = provincia;
  }

}
