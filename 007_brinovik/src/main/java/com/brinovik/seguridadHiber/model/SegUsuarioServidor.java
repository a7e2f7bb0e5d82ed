package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegUsuarioServidor;

public class SegUsuarioServidor
extends BaseSegUsuarioServidor
{

	private static final long serialVersionUID = -550009456514248963L;

	/**
	 * Defino el que sera el metodo equal  para determinar
	 *  la equivalencia de los objetos
	 * @param	o	Objeto con el que comparar
	 * @return boolean 
	 */
	public boolean equals( Object o ){

		// Casts o without a type check, so o must be a SegUsuarioServidor. If this user is null,
		// only servers are compared. If only this server is null, only users are compared.
		SegUsuario usu=this.getObjUsuario();
		SegUsuario usuComp=((SegUsuarioServidor)o).getObjUsuario();
		SegServidor servidor=this.getObjServidor();
		SegServidor servidorComp=((SegUsuarioServidor)o).getObjServidor();

		if (usu==null || servidor==null){
			if(usu==null){
				return equalsNull(servidor,servidorComp);
			}
			return	equalsNull(usu,usuComp);  		
		}

		if (equalsNull(usu,usuComp) && equalsNull(servidor,servidorComp)){
			return true;
		}
		else{
			return false;
		}
	}

}
