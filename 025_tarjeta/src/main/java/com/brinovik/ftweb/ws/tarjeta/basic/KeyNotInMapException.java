package com.brinovik.ftweb.ws.tarjeta.basic;

/**
 * Excepción lanzada cuando se intenta realizar un get 
 * de una clave que no figura en el mapa
 *
 */
public class KeyNotInMapException extends NotNullMapException {

	/**
	 * Unchecked. NotNullMap.get throws it when the key is not in the map.
	 */
	public KeyNotInMapException(String message) {
		super(message);
	}

}
