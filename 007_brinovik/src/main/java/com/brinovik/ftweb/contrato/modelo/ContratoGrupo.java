package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;

/**
 * Coverage and discount that a contract gives to the products of a group.
 */
public class ContratoGrupo extends ContratoCoberturaDescuento {

	private static final long serialVersionUID = -1059418330573541226L;

	private GrupoBase grupo;

	public GrupoBase getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoBase grupo) {
		this.grupo = grupo;
	}

	/**
	 * For example "ContratoGrupo [g=Antibioticos, prioridad=1]"; the audit text is the part in
	 * brackets.
	 */
	@Override
	public String toString() {
		return "ContratoGrupo [g=" + getGrupo() + ", prioridad=" + getPrioridad() + "]";
	}
}
