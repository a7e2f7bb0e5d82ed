package com.brinovik.ftpos.valores.comprobante.modelo;

import java.math.BigDecimal;

/**
 * Nota de Débito por Recupero.
 *
 */
public class NotaDebitoPorRecupero extends Factura {

	/**
	 * Always negative for this document, whatever the sign Factura would give.
	 */
	@Override
	public BigDecimal getSigno() {
		return SIGNO_NEGATIVO;
	}
}
