/*
 * Factura subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaVsCliente extends Factura {

	private static final long serialVersionUID = 3250930036814500587L;

}
