/*
 * Factura subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaVariasProveedor extends Factura {

	private static final long serialVersionUID = -3390591516276786939L;

}
