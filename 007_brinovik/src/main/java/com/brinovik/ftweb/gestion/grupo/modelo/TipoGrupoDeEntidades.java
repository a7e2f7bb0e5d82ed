/*
 * An AbstractTipoGrupo subtype with no added behaviour; TIPO_GRUPO holds its own fixed type id.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

@SuppressWarnings("serial")
public class TipoGrupoDeEntidades extends AbstractTipoGrupo {

    private static final long serialVersionUID = 2130315338233015177L;
    
	public static final long TIPO_GRUPO = 192L;

	public TipoGrupoDeEntidades() {
		super();
	}
}
