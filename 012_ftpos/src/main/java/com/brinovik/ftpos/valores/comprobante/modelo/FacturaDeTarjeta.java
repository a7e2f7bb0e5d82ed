/*
 * Anulador subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaDeTarjeta extends Anulador {

	private static final long serialVersionUID = -5788532394391785170L;

}
