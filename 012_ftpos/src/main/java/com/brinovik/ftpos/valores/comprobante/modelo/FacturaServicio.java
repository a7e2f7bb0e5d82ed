/*
 * Factura subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaServicio extends Factura {

	private static final long serialVersionUID = 5970512484871576109L;

}
