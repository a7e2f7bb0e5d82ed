/*
 * Contact type that adds three String code constants to TipoBasic and nothing else.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoContacto extends TipoBasic {
	private static final long serialVersionUID = -567228804491793519L;
	
	public static final String TIPO_CONTACTO_FACTURA_ELECTRONICA = "FE";
	
	public static final String TIPO_CONTACTO_ADMINISTRACION = "A";

	public static final String TIPO_CONTACTO_PAGOS = "P";
}
