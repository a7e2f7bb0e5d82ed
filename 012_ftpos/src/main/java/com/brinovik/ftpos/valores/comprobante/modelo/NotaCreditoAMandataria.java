package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaCreditoAMandataria extends Anulador {

	private static final long serialVersionUID = 3808186798682664750L;

}
