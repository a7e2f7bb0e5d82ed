/*
 * Carries the outcome of a client create or update call: the client the service returned, or the
 * conflict text when the service rejected the data.
 */
package com.brinovik.ftpos.commons.ws.cliente;

import com.brinovik.ftpos.json.ClienteJS;

public class ResultadoABMCliente {

	ClienteJS clienteJS;
	
	String mensajesConflictos;

	public ClienteJS getClienteJS() {
		return clienteJS;
	}
	public void setClienteJS(ClienteJS clienteJS) {
		this.clienteJS = clienteJS;
	}
	public String getMensajesConflictos() {
		return mensajesConflictos;
	}
	public void setMensajesConflictos(String mensajesConflictos) {
		this.mensajesConflictos = mensajesConflictos;
	}

}
