/*
 * Event whose payload is an Operacion, passed unchanged from the constructor to the Event
 * superclass.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operaciones.modelo.Operacion;

public class ConcomitanciaOperacionEvent extends Event<Operacion> {

	public ConcomitanciaOperacionEvent(Operacion operacao) {
		super(operacao);
	}

}
