/*
 * Supplies one shared placeholder SubTipoValorCpto that reports isNull true and is never visible,
 * normally or in POS, so callers can skip null checks.
 */
package com.brinovik.ftweb.valores.conceptos.modelo;

public class NullSubTipoValorCpto extends SubTipoValorCpto {
    
    private static NullSubTipoValorCpto singleton;
    
    private NullSubTipoValorCpto() { }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NullSubTipoValorCpto newNull() {
        if (singleton == null)
            singleton = new NullSubTipoValorCpto();
        return singleton;
    }
    
    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public Boolean getVisible() {
        return false;
    }

    @Override
    public Boolean getVisiblePos() {
        return false;
    }
}
