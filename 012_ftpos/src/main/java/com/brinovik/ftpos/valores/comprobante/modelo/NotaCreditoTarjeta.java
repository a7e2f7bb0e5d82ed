package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * A Factura subtype that adds only a serialization version id.
 */
public class NotaCreditoTarjeta extends Factura {

	private static final long serialVersionUID = -7104245280649866637L;

}
