package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegPermiso;

public class SegPermiso extends BaseSegPermiso {

	public static Long TODO = new Long(13);

	/** 
	 * toString que retorna la descripción del Permiso
	 */
	public String toString(){
		return super.getDescripcion();
	}

}
