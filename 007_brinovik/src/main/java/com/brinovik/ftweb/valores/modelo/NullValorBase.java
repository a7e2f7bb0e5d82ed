/*
 * Null object for ValorBase: one lazily created shared instance whose isNull always returns true.
 */
package com.brinovik.ftweb.valores.modelo;

public class NullValorBase extends ValorBase {

	private static NullValorBase singleton;

	private NullValorBase() {

	}
	
	@Override
	public boolean isNull() {
		return true;
	}
	
	public static NullValorBase newNull() {
		if (singleton == null) {
			singleton = new NullValorBase();
		}

		return singleton;
	}
}
