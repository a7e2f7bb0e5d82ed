package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Tipo de Valor, Nota de Débito a proveedor.
 */
public class NotaDebitoAProveedor extends Factura {

	/**
	 * Fixed serial id; changing it breaks reading stored serialized instances.
	 */
	private static final long serialVersionUID = 985514959450444011L;

}
