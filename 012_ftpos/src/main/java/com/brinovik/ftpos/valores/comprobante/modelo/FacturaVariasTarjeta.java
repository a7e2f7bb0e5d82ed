/*
 * Factura subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaVariasTarjeta extends Factura {

	private static final long serialVersionUID = 4207150341905766711L;

}
