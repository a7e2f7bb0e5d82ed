package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaCreditoProveedorZWEB extends Anulador {

	private static final long serialVersionUID = -3379707165986375482L;
}
