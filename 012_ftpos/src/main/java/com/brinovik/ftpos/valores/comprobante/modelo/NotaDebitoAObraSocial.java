package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Tipo de Valor, Nota de Débito a Obra Social.
 */
public class NotaDebitoAObraSocial extends Factura {

	/**
	 * Fixed serial id; changing it breaks reading stored serialized instances.
	 */
	private static final long serialVersionUID = -1954277791803839739L;

}
