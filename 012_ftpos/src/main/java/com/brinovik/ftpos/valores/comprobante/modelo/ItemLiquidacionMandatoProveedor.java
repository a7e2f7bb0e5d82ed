/*
 * An ItemFacturaCompra under its own type, adding only a serialization id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class ItemLiquidacionMandatoProveedor extends ItemFacturaCompra {

	private static final long serialVersionUID = 3616565656654224563L;
}
