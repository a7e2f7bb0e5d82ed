package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaAnulacionSena extends Anulador {

	private static final long serialVersionUID = -6551626361082479147L;

}
