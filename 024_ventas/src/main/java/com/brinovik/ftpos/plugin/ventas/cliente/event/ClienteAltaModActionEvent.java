/*
 * Event carrying an Acciones value as its source; the no-argument constructor publishes it with a
 * null source.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.permisos.modelo.Acciones;

public class ClienteAltaModActionEvent extends Event<Acciones>{

	public ClienteAltaModActionEvent(){
		super(null);
	}
	
	public ClienteAltaModActionEvent(Acciones accion){
		super(accion);
	}
	
}
