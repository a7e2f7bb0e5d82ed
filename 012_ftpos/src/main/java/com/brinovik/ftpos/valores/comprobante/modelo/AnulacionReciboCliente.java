/*
 * A ReciboCliente subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class AnulacionReciboCliente extends ReciboCliente {

	private static final long serialVersionUID = -6658730336967891019L;

}
