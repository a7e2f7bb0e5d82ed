package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaCreditoAProveedor extends Anulador {

	private static final long serialVersionUID = -1877650839309519159L;

}
