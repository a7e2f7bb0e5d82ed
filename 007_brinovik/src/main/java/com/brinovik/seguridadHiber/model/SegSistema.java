package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegSistema;

public class SegSistema extends BaseSegSistema {

	/**
	 * toString que retorna la descripción del Sistema
	 */
	public String toString(){
		return super.getDescripcion();
	}

}
