package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegGrupoUsuario;

public class SegGrupoUsuario extends	BaseSegGrupoUsuario	{

	private static final long serialVersionUID = 5438095680723872058L;

   
    /**
     * Defino el que sera el metodo equal  pra determinar
     *  la equivalencia de los objetos
     * @param	o	Objeto con el que comparar
	 * @return boolean 
     */
    public boolean equals( Object o ){
    	// Casts o without a type check, so o must be a SegGrupoUsuario. If this user is null, only
    	// groups are compared. If only this group is null, only users are compared.
    	SegUsuario usu=this.getObjUsuario();
    	SegUsuario usuComp=((SegGrupoUsuario)o).getObjUsuario();
    	SegGrupo grupo=this.getObjGrupo();
    	SegGrupo grupoComp=((SegGrupoUsuario)o).getObjGrupo();
 
    	if (usu==null || grupo==null){
    		if(usu==null){
    			return equalsNull(grupo,grupoComp);
    		}
    	    return	equalsNull(usu,usuComp);  		
    	}
    		
		if (equalsNull(usu,usuComp) && equalsNull(grupo,grupoComp)){
		    	return true;
		    }
		else{
			return false;
		}
    }

}
