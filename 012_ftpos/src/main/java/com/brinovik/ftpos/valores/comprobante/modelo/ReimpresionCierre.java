package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Modela la reimpresión de un cierre
 * 
 *
 */
public class ReimpresionCierre extends Cierre {

	/**
	 * Fixed serial id: changing it prevents reading instances serialized with the current value.
	 */
	private static final long serialVersionUID = -4671047314167946500L;
	

}
