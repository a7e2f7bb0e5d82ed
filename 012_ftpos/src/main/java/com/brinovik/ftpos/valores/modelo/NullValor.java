package com.brinovik.ftpos.valores.modelo;

/**
 * Null Object Pattern for type Valor.
 */
public class NullValor extends Valor {

	private static NullValor singleton;
	
	private NullValor() {
		super();
	}

	/**
	 * Always true for this type, so callers can test for absence without null checks.
	 */
	public boolean isNull() {
		return true;
	}

	/**
	 * Public method to retrieve the unique instance of a NullValor.
	 * 
	 * @return NullValor type object
	 */
	public static NullValor newNull() {
		
		// Created on the first call. Later calls return the stored instance.
		if (singleton == null) {
			singleton = new NullValor(); // Just one instance.
		}
		return singleton;
	}
}
