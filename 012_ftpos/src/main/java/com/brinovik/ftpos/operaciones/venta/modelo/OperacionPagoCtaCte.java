/*
 * Sale operation subtype that adds only a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionPagoCtaCte extends OperacionVenta
{
	private static final long serialVersionUID = -2914982946562267054L;
}
