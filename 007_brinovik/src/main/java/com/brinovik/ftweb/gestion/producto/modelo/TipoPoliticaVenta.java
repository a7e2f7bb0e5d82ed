/*
 * A sales policy type that adds no fields to TipoBasic; its second constructor builds an instance
 * from an id alone.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoPoliticaVenta extends TipoBasic {

    private static final long serialVersionUID = -3510414251995394460L;
    
    public TipoPoliticaVenta(){
    	super();
    }
    
    public TipoPoliticaVenta(Long id){
    	super();
    	setId(id);
    }

}
