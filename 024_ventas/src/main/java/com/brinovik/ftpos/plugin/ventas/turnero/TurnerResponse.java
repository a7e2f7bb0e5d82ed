/*
 * Contract for turn responses: accessors for the current number, waiting count, client id and
 * message, plus a read-only endpoint name.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

public interface TurnerResponse {
	public String getCurrent();
	public void setCurrent(String current);
	public int getWaiting_in_line();
	public void setWaiting_in_line(int waiting_in_line);
	public String getId_cliente();
	public void setId_cliente(String id_cliente);
	public String getMessage();
	public void setMessage(String message);
	public String getEndpointName();
}
