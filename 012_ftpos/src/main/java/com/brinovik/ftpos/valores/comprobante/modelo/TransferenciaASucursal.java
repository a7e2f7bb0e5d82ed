package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Documento de Compra por Transferencia de Mercaderia entre Plantas - POS / Factura de Compra por Salida de Mercaderia entre Sucursales - FT
 * 
 *
 */
public class TransferenciaASucursal extends Factura {


	/**
	 * Fixed serial id: changing it prevents reading instances serialized with the current value.
	 */
	private static final long serialVersionUID = -1665556114473627403L;

}
