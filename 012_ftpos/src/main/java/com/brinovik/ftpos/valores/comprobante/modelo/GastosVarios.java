/*
 * Factura subtype that adds only its own tipo valor id constant.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class GastosVarios extends Factura {

	private static final long serialVersionUID = 9221324175638243169L;

	public static final Long TIPO_VALOR = new Long(56);

}
