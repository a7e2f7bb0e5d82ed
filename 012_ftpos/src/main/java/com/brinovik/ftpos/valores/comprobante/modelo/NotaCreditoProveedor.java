package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaCreditoProveedor extends Anulador {

	private static final long serialVersionUID = 6514953316320897949L;

}
