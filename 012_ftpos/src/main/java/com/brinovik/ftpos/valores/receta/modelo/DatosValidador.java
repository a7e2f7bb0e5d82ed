package com.brinovik.ftpos.valores.receta.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;

/**
 * Representa los datos necesarios de guardar por cada codigo de validador 
 * para las consultas de recetas.
 *
 */
public class DatosValidador extends BasicId {

	private static final long serialVersionUID = 1L;

	/** El numero de referencia de la validacion consultada. */
	@JsonProperty
	private String nroReferenciaValidador;

	/**
	 * Constructor para Json.
	 */
	protected DatosValidador() {
		
	}
	
	/**
	 * Datos necesaria para cada codigo de validador.
	 * @param nroReferenciaValidador
	 */
	public DatosValidador(String nroReferenciaValidador) {
		super();
		this.nroReferenciaValidador = nroReferenciaValidador;
	}

	public String getNroReferenciaValidador() {
		return nroReferenciaValidador;
	}

	/**
	 * Package-private. Outside the package the reference number can only be set through the
	 * constructor.
	 */
	void setNroReferenciaValidador(String nroReferenciaValidador) {
		this.nroReferenciaValidador = nroReferenciaValidador;
	}

	@Override
	public String toString() {
		return String.format("DatosValidador [nroReferenciaValidador=%s]", nroReferenciaValidador);
	}
	
}
