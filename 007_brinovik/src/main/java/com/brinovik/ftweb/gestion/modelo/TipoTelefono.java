/*
 * Phone type whose seven ids, 1 to 7, are Short rather than Long. Telefono.isTipoTelefono compares
 * them with the stored id narrowed to short.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoTelefono extends TipoBasic {
	public static final Short LABORAL = (short) 1;
	public static final Short PARTICULAR = (short) 2;
	public static final Short FAX = (short) 3;
	public static final Short CELULAR = (short) 4;
	public static final Short MODEM = (short) 5;
	public static final Short SOPORTE= (short) 6;
	public static final Short WHATSAPP = (short) 7;

	private static final long serialVersionUID = 8401881766298574506L;
}
