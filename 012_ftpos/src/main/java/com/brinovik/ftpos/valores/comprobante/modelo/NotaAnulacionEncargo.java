package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaAnulacionEncargo extends Anulador {

	private static final long serialVersionUID = -5873887159594050027L;

}
