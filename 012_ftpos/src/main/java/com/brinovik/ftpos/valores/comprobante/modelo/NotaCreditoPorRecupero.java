package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * A Factura subtype that adds only a serialization version id.
 */
public class NotaCreditoPorRecupero extends Factura {

	private static final long serialVersionUID = 7651681957930081668L;

}
