/*
 * Group whose type is a TipoGrupoDeEntidades; it adds only that typed reference and keeps the
 * equality and hashing it inherits.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

public class GrupoDeEntidades extends AbstractGrupo {
	
	private static final long serialVersionUID = 1L;
	private TipoGrupoDeEntidades tipoGrupo;

	public TipoGrupoDeEntidades getTipoGrupo() {
		return tipoGrupo;
	}


	public void setTipoGrupo(TipoGrupoDeEntidades tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}
}
