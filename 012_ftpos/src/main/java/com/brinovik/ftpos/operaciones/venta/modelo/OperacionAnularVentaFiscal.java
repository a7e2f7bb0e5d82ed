/*
 * Sale operation subtype whose operation type id is fixed at 40.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionAnularVentaFiscal extends OperacionVenta
{
	private static final long serialVersionUID = 8347835689016119154L;
	public static final Long TIPO_OPERACION = new Long(40);
}
