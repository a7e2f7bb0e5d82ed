/*
 * Factura subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaDeBanco extends Factura {

	private static final long serialVersionUID = 411805448099700504L;

}
