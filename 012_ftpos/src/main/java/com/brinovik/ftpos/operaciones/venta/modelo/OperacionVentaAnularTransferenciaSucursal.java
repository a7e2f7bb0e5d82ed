/*
 * Subtype of OperacionVenta that adds only a serialization id and serves as a base for further
 * variants.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaAnularTransferenciaSucursal extends OperacionVenta
{
	private static final long serialVersionUID = -6667250573739029437L;

}
