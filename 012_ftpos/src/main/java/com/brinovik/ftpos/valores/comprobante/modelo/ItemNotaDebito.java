/*
 * An ItemFacturaVenta under its own type, adding only a serialization id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class ItemNotaDebito extends ItemFacturaVenta {

	private static final long serialVersionUID = -8579125592418072033L;
}
