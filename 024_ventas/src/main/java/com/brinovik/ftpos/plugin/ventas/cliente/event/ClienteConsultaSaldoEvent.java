/*
 * Event whose source is a Cliente, either the one given or null from the no-argument constructor.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

public class ClienteConsultaSaldoEvent  extends Event<Cliente>{
	
	public ClienteConsultaSaldoEvent(){
		super(null);
	}
	
	public ClienteConsultaSaldoEvent(Cliente cliente){
		super(cliente);
	}

}
