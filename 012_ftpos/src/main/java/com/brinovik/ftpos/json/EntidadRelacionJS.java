/*
 * Flat view of a relation between two entities: its name and code, the ids of both entities and of
 * the node as strings built by Util.longToString, and its relation type wrapped in a TipoJS.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.util.Util;

public class EntidadRelacionJS extends BasicIdJS{
    
	private String nombre;
	private String codigo;
	private String idEntidad;
	private String idEntidadRelacion;
	private String idNodo;
	private TipoJS tipoRelacion;

	protected EntidadRelacionJS(){
		super();
	}

	/**
	 * A null model stops after the super call, so every field declared here stays null; each
	 * referenced object is checked separately, and an absent one leaves its id null.
	 */
	public EntidadRelacionJS(EntidadRelacionBase modelo) {		
		super(modelo);
		if(modelo == null){
			return;
		}
		this.nombre = modelo.getNombre();
		this.codigo = modelo.getCodigo();
		if(modelo.getEntidad() != null){
			this.idEntidad = Util.longToString(modelo.getEntidad().getId());
		}
		if(modelo.getEntidadRelacion() != null){
			this.idEntidadRelacion = Util.longToString(modelo.getEntidadRelacion().getId());
		}
		if(modelo.getNodo() != null){
			this.idNodo = Util.longToString(modelo.getNodo().getId());	
		}
		// Only a present type is wrapped; otherwise tipoRelacion stays null rather than holding an
		// empty TipoJS.
		if(modelo.getTipoRelacion() != null){
			this.tipoRelacion = new TipoJS(modelo.getTipoRelacion());
		}		
	}
	
	public String getNombre() {
		return nombre;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getIdEntidad() {
		return idEntidad;
	}

	public String getIdEntidadRelacion() {
		return idEntidadRelacion;
	}

	public String getIdNodo() {
		return idNodo;
	}	

	public TipoJS getTipoRelacion() {
		return tipoRelacion;
	}
	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}

	protected void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	protected void setIdEntidad(String idEntidad) {
		this.idEntidad = idEntidad;
	}

	protected void setIdEntidadRelacion(String idEntidadRelacion) {
		this.idEntidadRelacion = idEntidadRelacion;
	}

	protected void setIdNodo(String nodo) {
		this.idNodo = nodo;
	}	

	protected void setTipoRelacion(TipoJS tipoRelacion) {
		this.tipoRelacion = tipoRelacion;
	}
}
