/*
 * A TipoGrupoPuesto subtype with no fields or behaviour of its own.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

@SuppressWarnings("serial")
public class TipoGrupoConfig extends TipoGrupoPuesto {

    private static final long serialVersionUID = -8181733332687136611L;

    public TipoGrupoConfig() {
        super();
    }

}
