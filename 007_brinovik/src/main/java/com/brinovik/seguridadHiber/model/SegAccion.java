/*
 * Action entity whose text form is its description, with an optional permission node and an int
 * marker.
 */
package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegAccion;

public class SegAccion extends BaseSegAccion {

	private SegNodo nodoPermiso;
	/**
	 * Starts at 0 and changes only through its setter; as a primitive it can never be null.
	 */
	private int accionDuplicada=0;
	
	/**
	 * toString que retorna la descripción de la accion   
	 */
	public String toString(){
		return super.getDescripcion();
	}

	public SegNodo getNodoPermiso() {
		return nodoPermiso;
	}

	public void setNodoPermiso(SegNodo nodoPermiso) {
		this.nodoPermiso = nodoPermiso;
	}

	public int getAccionDuplicada() {
		return accionDuplicada;
	}

	public void setAccionDuplicada(int accionDuplicada) {
		this.accionDuplicada = accionDuplicada;
	}
	
}
