/*
 * A ListaPrecio that only overrides isThinVersion to return true; all its data and behaviour are
 * inherited.
 */
package com.brinovik.ftweb.gestion.lista.modelo;

public class ListaPrecioThin extends ListaPrecio {

	private static final long serialVersionUID = 6242241162400047692L;

    public ListaPrecioThin() {
        super();
    }

    @Override
    public boolean isThinVersion() {
        return true;
    }    
    
}
