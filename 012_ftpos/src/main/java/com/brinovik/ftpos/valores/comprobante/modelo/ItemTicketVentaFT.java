package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An ItemFacturaVenta under its own type, adding only a serialization id.
 */
public class ItemTicketVentaFT extends ItemFacturaVenta {

	private static final long serialVersionUID = 708692417696578068L;
}
