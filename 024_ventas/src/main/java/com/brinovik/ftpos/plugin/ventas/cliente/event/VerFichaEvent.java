/*
 * Signal-only event; its one constructor passes a null source.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class VerFichaEvent extends Event<Object>{

	public VerFichaEvent(){
		super(null);
	}
	
}
