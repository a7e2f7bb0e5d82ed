package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegUsuarioNodo;

public class SegUsuarioNodo
	extends BaseSegUsuarioNodo
{

	private static final long serialVersionUID = 3531588790175121346L;


	
    /**
     * Defino el que sera el metodo equal  pra determinar
     *  la equivalencia de los objetos
     * @param	o	Objeto con el que comparar
	 * @return boolean 
     */
    public boolean equals( Object o ){
    	 	
    	// Casts o without a type check, so o must be a SegUsuarioNodo. If this user is null, only
    	// nodes are compared. If only this node is null, only users are compared.
    	SegUsuario usu=this.getObjUsuario();
    	SegUsuario usuComp=((SegUsuarioNodo)o).getObjUsuario();
    	SegNodo nodo=this.getObjNodo();
    	SegNodo nodoComp=((SegUsuarioNodo)o).getObjNodo();
    	
    	if (usu==null || nodo==null){
    		if(usu==null){
    			return equalsNull(nodo,nodoComp);
    		}
    	    return	equalsNull(usu,usuComp);  		
    	}
    		
		if (equalsNull(usu,usuComp) && equalsNull(nodo,nodoComp)){
		    	return true;
		    }
		else{
			return false;
		}
    }

}
