package com.brinovik.ftpos.valores.receta.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;

/**
 * Representa las acciones obligatorias para completar
 * la autorizacion en un comprobante de validaciones.
 * Contiene las acciones respectivas que pueden constar
 * o no para cada tipo de operacion:
 * true - indica que se debe realizar la accion
 * false - indica que no se debe realizar la accion.
 */
public class AccionesAdicionalesValidacion extends BasicId {

	private static final long serialVersionUID = 1L;

	/** Indica si se debe obtener los datos de retira. */
	@JsonProperty
	private boolean requiereDatosRetira;

	/** Indica si se requere la presentacion de un elemento fisico. */
	@JsonProperty
	private boolean requierePresentacionFisica;

	/**
	 * Constructor para Json
	 */
	protected AccionesAdicionalesValidacion() {
		
	}
	
	/**
	 * Acciones para un validador 
	 * @param requiereDatosRetira
	 * @param requierePresentacionFisica
	 */
	public AccionesAdicionalesValidacion(boolean requiereDatosRetira, boolean requierePresentacionFisica) {
		super();
		this.requiereDatosRetira = requiereDatosRetira;
		this.requierePresentacionFisica = requierePresentacionFisica;
	}
	
	public boolean isRequiereDatosRetira() {
		return requiereDatosRetira;
	}

	/**
	 * Package-private, so code outside this package can only set the flags through the
	 * constructor.
	 */
	void setRequiereDatosRetira(boolean requiereDatosRetira) {
		this.requiereDatosRetira = requiereDatosRetira;
	}

	public boolean isRequierePresentacionFisica() {
		return requierePresentacionFisica;
	}

	/**
	 * Package-private, like the other setter. Outside the package the flag is fixed once the
	 * object is built.
	 */
	void setRequierePresentacionFisica(boolean requierePresentacionFisica) {
		this.requierePresentacionFisica = requierePresentacionFisica;
	}
	
	@Override
	public String toString() {
		return String.format("AccionesAdicionalesValidacion [requiereDatosRetira=%s, requierePresentacionFisica=%s]",
				requiereDatosRetira, requierePresentacionFisica);
	}
	
}
