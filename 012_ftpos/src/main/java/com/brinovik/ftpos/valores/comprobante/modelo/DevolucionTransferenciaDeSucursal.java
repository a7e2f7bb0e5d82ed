/*
 * An Anulador subtype with no members of its own, so new instances carry the ANULADOR mark.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class DevolucionTransferenciaDeSucursal extends Anulador {

	private static final long serialVersionUID = 7285241902737549322L;

}
