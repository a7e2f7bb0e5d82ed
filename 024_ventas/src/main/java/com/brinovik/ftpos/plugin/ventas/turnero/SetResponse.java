package com.brinovik.ftpos.plugin.ventas.turnero;

/**
 * Answer of the turn server's "set" endpoint: numero is the turn the queue now calls, message an
 * optional notice for the user.
 */
public class SetResponse {
	private String numero;
	private int id_cola;
	private String status;
	private String message;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public int getId_cola() {
		return id_cola;
	}

	public void setId_cola(int id_cola) {
		this.id_cola = id_cola;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
