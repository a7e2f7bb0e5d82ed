package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaCreditoATarjeta extends Anulador {

	private static final long serialVersionUID = -4924348640520696490L;

}
