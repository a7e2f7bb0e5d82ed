/*
 * An ItemFacturaVenta under its own type, adding only a serialization id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class ItemNotaCredito extends ItemFacturaVenta {

	private static final long serialVersionUID = 2343708736520813874L;
}
