/*
 * Holds one shared marker object; the private constructor blocks instantiation, so `INSTANCE` is
 * the only value.
 */
package com.brinovik.ftpos.plugin.caja.events;

public class CashbackJobFamily {

	public static final Object INSTANCE = new Object();

	private CashbackJobFamily() {}
}
