package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Documento de Anulación para una Factura A Factura B por Obra Social.
 *
 */
public class NotaDebitoDeObraSocial extends Anulador {

	/**
	 * Fixed serial id: changing it prevents reading instances serialized with the current value.
	 */
	private static final long serialVersionUID = -3424893433590642689L;

}
