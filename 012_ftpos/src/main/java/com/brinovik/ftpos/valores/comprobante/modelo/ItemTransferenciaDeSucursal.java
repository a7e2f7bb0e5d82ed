package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An ItemFacturaCompra under its own type, adding only a serialization id.
 */
public class ItemTransferenciaDeSucursal extends ItemFacturaCompra {

	private static final long serialVersionUID = 8389604076085705418L;
}
