package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Tipo de Valor, Nota de Débito a Tarjeta.
 */
public class NotaDebitoATarjeta extends Factura {

	/**
	 * Fixed serial id; changing it breaks reading stored serialized instances.
	 */
	private static final long serialVersionUID = -999099605735217351L;

}
