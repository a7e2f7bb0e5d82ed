/*
 * A wait limit that reports whether its time has run out.
 */
package com.brinovik.ftpos.tef.util;

public interface LimiteDeEspera {
	public abstract boolean tempoExcedido();
}
