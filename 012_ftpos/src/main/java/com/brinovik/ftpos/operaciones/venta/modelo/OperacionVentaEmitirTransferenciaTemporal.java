/*
 * Sale operation subtype that adds only a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaEmitirTransferenciaTemporal extends OperacionVenta
{
	private static final long serialVersionUID = 8347835689016119154L;

}
