/*
 * Plain data holder for the turn server's reply after moving forward one turn. It has the same
 * fields as AnteriorResponse plus status, each with a getter and setter that keep the underscore
 * names. getEndpointName satisfies TurnerResponse with a fixed name.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

/**
 * Answer of the turn server's "siguiente" endpoint: the queue moved forward to the turn in current.
 */
public class SiguienteResponse implements TurnerResponse {
	private String current;
	/**
	 * This is an int rather than text, so it reads 0 until it is set.
	 */
	private int waiting_in_line;
	private String id_cliente;
	private String message;
	/**
	 * Only this reply type has status, so code that handles any TurnerResponse cannot reach it
	 * without a cast.
	 */
	private String status;

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public int getWaiting_in_line() {
		return waiting_in_line;
	}

	public void setWaiting_in_line(int waiting_in_line) {
		this.waiting_in_line = waiting_in_line;
	}

	public String getId_cliente() {
		return id_cliente;
	}

	public void setId_cliente(String id_cliente) {
		this.id_cliente = id_cliente;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * This is a fixed constant and is not taken from any field.
	 */
	public String getEndpointName() {
		return "siguiente";
	}
}
