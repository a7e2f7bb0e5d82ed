/*
 * Supplier debit note, a Factura subtype whose only addition is TIPO_VALOR 70.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class NotaDebitoProveedor extends Factura {


	private static final long serialVersionUID = -7005658236873397518L;

	public NotaDebitoProveedor() {
		super();
	
	}

	public static final Long TIPO_VALOR = 70l;

}
