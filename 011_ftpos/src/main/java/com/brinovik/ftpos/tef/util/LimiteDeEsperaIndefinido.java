/*
 * A wait limit that never expires: tempoExcedido always returns false.
 */
package com.brinovik.ftpos.tef.util;

public class LimiteDeEsperaIndefinido implements LimiteDeEspera {

	public boolean tempoExcedido() {
		return false;
	}

}
