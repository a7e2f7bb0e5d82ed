/*
 * Part-change event with no source; forced only through the boolean constructor.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

public class OperacionReset extends OperacionPartChange<Object>{

	public OperacionReset() {}
	
	public OperacionReset(boolean forced) {
		super(null, forced);	
	}
}
