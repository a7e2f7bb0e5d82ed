package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaCreditoServicio extends Anulador {

	private static final long serialVersionUID = 1924260312088682853L;

}
