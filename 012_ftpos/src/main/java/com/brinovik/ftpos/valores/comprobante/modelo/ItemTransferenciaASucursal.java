package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An ItemFacturaVenta under its own type, adding only a serialization id.
 */
public class ItemTransferenciaASucursal extends ItemFacturaVenta {

	private static final long serialVersionUID = 3616535845398512861L;
}
