package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Documento de Anulación para una Factura A Factura B por Mandataria.
 *
 */
public class NotaDebitoDeMandataria extends Anulador {
	/**
	 * Fixed serial id: changing it prevents reading instances serialized with the current value.
	 */
	private static final long serialVersionUID = 703170220186767293L;
}
