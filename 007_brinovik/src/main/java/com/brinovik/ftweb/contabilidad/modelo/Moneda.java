package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

/**
 * Currency of a valor, an account or a quotation.
 */
public class Moneda extends TipoBasic {

	private static final long serialVersionUID = 7137843317624904402L;

	/**
	 * Id of the local currency (pesos), used when a valor is created without one.
	 */
	public static final Long MONEDA_DEFAULT = 1L;

}
