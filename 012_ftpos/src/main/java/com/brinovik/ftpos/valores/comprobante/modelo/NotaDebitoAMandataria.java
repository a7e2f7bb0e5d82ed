package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * A Factura subtype that adds only a serialization version id.
 */
public class NotaDebitoAMandataria extends Factura{

	private static final long serialVersionUID = -214172850688898612L;

}
