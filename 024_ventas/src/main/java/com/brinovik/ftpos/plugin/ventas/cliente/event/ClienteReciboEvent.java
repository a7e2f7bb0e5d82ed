package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

/**
 * Evento con la entidad comercial del cliente del recibo,
 * se ejecuta en forma sincrónica.
 * **/
public class ClienteReciboEvent extends OperacionPartChange<EntidadComercial> {
	
	public ClienteReciboEvent(EntidadComercial entidadComercialCliente) {
		super(entidadComercialCliente);
	}
	
	/**
	 * Returns true so the event runs synchronously, as the class comment states.
	 */
	public boolean runSync() {
		return true;
	}
	
}
