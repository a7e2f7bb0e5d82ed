/*
 * Debit-note subtype of NotaDebitoCliente that only adds TIPO_VALOR 26.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class NotaDebitoClienteFT extends NotaDebitoCliente {

	private static final long serialVersionUID = 1L;
	public static final Long TIPO_VALOR = new Long(26);

}
