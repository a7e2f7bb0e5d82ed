package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Documento de Anulación para una Factura de Servicio (Factura de Venta).
 *
 */
public class NotaDebitoServicio  extends Factura {

	/**
	 * Fixed serial id: changing it prevents reading instances serialized with the current value.
	 */
	private static final long serialVersionUID = 7240472164267659567L;
	
}
