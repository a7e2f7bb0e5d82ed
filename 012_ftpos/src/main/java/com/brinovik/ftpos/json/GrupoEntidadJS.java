/*
 * Links an entity to a group of entities by carrying both ids as strings from Util.longToString.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.GrupoEntidad;
import com.brinovik.util.Util;

public class GrupoEntidadJS extends BasicJS {

	private String idGrupoDeEntidades;
	
	private String idEntidad;
	
	
	protected GrupoEntidadJS (){		
		super();
	}
	
	/**
	 * With a null model only the super call runs; each side is converted only if its object is
	 * present, so a missing group or entity leaves that id null.
	 */
	public GrupoEntidadJS(GrupoEntidad modelo) {
		super(modelo);
		if(modelo == null){
			return;
		}
		if(modelo.getGrupo() != null){
			this.idGrupoDeEntidades = Util.longToString(modelo.getGrupo().getId());
		}
		if(modelo.getEntidad() != null){
			this.idEntidad = Util.longToString(modelo.getEntidad().getId());
		}		
	}

	public String getIdGrupoDeEntidades() {
		return idGrupoDeEntidades;
	}

	protected void setIdGrupoDeEntidades(String idGrupoDeEntidades) {
		this.idGrupoDeEntidades = idGrupoDeEntidades;
	}

	public String getIdEntidad() {
		return idEntidad;
	}

	protected void setIdEntidad(String idEntidad) {
		this.idEntidad = idEntidad;
	}
}
