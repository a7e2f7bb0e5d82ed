/*
 * User-state entity printed by its description, with ids 1 to 4 as primitive long constants,
 * comparable with ==.
 */
package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegEstado;

public class SegEstado extends BaseSegEstado {
	
	public static final long ACTIVO = 1;
	public static final long INACTIVO = 2;
	public static final long BLOQUEADO = 3;
	public static final long IMPORTADO = 4;
	
	
	/**
	 * toString que retorna la descripción del estado
	 */
	public String toString(){
		return super.getDescripcion();
	}

}
