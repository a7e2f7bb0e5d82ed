/*
 * Anulador subtype with no state or behaviour beyond its serialization id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class NotaDebitoTarjeta extends Anulador {

	private static final long serialVersionUID = 325314552751916843L;
}
