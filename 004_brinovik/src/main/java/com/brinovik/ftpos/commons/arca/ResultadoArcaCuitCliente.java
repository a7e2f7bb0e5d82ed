/*
 * Pairs a ClienteJS with a conflict-message string in package-visible fields, with plain getters
 * and setters and no checks.
 */
package com.brinovik.ftpos.commons.arca;

import com.brinovik.ftpos.json.ClienteJS;

public class ResultadoArcaCuitCliente {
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
