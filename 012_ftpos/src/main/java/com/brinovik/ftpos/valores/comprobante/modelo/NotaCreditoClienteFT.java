package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * A NotaCreditoCliente subtype that adds only a serialization version id.
 */
public class NotaCreditoClienteFT extends NotaCreditoCliente {
	private static final long serialVersionUID = 3440287498612607762L;
}
