/*
 * Sale operation subtype that adds only a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionIngresarNCCliente extends OperacionVenta
{
	private static final long serialVersionUID = -4935135856058482902L;

}
