package com.brinovik.ftpos.tef.util;

/**
 * Resultado de uma comparação entre datas e horas. Podendo ser menor (LESS), igual (EQUAL) ou maior (MORE).
 */
public enum DateTimeCompareResult {
	/**
	 * Result of compare: LESS when this instant is earlier than the argument.
	 */
	LESS, EQUAL, MORE
}
