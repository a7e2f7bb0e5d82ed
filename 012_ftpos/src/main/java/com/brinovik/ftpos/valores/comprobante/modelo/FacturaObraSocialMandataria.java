/*
 * Anulador subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaObraSocialMandataria extends Anulador {

	private static final long serialVersionUID = -4538468659839483852L;

}
