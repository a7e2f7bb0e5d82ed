/*
 * Node entity whose text form and audit value are both its description.
 */
package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseNodo;

public class SegNodo extends BaseNodo {

	private static final long serialVersionUID = -4767254900066169715L;
	
	/**
	 * Only written in this class; it defines no getter for it.
	 */
	private String codigoPadre; 

	/**
	 * toString que retorna la descripción del Nodo
	 */
	@Override
	public String toString(){
		return super.getDescripcion();
	}
	
	/**
	 * Agregar Codigo Padre del Nodo 
	 */
	public void setCodigoPadre(String codigoPadre){
		this.codigoPadre = codigoPadre;
	}
		
	@Override
	public String getClassName() {  
		// Fixed class name, independent of the Java class name SegNodo.
		return "Nodo";
	}
	
	public String valorParaAuditar() {
		return formatearValorParaAuditar(super.getDescripcion());
	}

}
