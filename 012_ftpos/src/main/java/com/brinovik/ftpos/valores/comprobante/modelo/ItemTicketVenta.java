package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An ItemFacturaVenta under its own type, adding only a serialization id.
 */
public class ItemTicketVenta extends ItemFacturaVenta {

	private static final long serialVersionUID = -1271365455434021529L;
}
