/*
 * Node type with three Long ids: SOPORTE, NO_SOPORTE and ADMINISTRADOR, valued 1, 2 and 3.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoNodo extends TipoBasic {
	private static final long serialVersionUID = 2102013933630473516L;
	
	public static Long SOPORTE = new Long(1);
	
	public static Long NO_SOPORTE = new Long(2);
	
	public static Long ADMINISTRADOR = new Long(3);

}
