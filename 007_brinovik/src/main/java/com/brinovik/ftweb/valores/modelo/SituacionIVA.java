/*
 * VAT situation type that carries an external code, with constants giving each situation's
 * one-letter code and numeric id.
 */
package com.brinovik.ftweb.valores.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

public class SituacionIVA extends TipoBasic implements Serializable {

	private static final long serialVersionUID = 8681893437311629929L;
	
	/**
	 * One-letter codes for the situations; they are separate from the numeric ids below.
	 */
	public static final String RESPONSABLE_INSCRIPTO = "I";
	public static final String RESPONSABLE_NO_INSCRIPTO = "N";
	public static final String CONSUMIDOR_FINAL = "C";
	public static final String EXENTO = "E";
	public static final String MONOTRIBUTISTA = "M";
	public static final String SIN_ASIGNAR = "S";
	public static final String IVA_NO_ALCANZADO = "A";

	/**
	 * Numeric ids. ID_SIN_DEFINIR is 0 and ID_IVA_NO_ALCANZADO is 6, so the id order does not
	 * follow the order of the letter constants.
	 */
	public static final Long ID_RESPONSABLE_INSCRIPTO = 1L;
	public static final Long ID_RESPONSABLE_NO_INSCRIPTO = 2L;
	public static final Long ID_CONSUMIDOR_FINAL = 3L;
	public static final Long ID_EXENTO = 4L;
	public static final Long ID_MONOTRIBUTISTA = 5L;
	public static final Long ID_SIN_DEFINIR = 0L;
	public static final Long ID_IVA_NO_ALCANZADO = 6L;
	
	private String codigoExterno;

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

}
