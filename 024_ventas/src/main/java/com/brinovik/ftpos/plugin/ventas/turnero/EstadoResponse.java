/*
 * Combines the current ticket and the last issued ticket, each an Estado, with the waiting count
 * and a client identifier; the mock fills each of these from its turn list.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

public class EstadoResponse {
    private Estado current;
    /**
     * Returned as a plain int here, whereas ActualResponse exposes its count as a boxed Integer.
     */
    private int waiting_in_line;
    private Estado last_ticket;
    private String id_cliente;

	public Estado getCurrent() {
        return current;
    }

    public void setCurrent(Estado current) {
        this.current = current;
    }

    public int getWaiting_in_line() {
        return waiting_in_line;
    }

    public void setWaiting_in_line(int waiting_in_line) {
        this.waiting_in_line = waiting_in_line;
    }

    public Estado getLast_ticket() {
        return last_ticket;
    }

    public void setLast_ticket(Estado last_ticket) {
        this.last_ticket = last_ticket;
    }

    public String getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(String id_cliente) {
        this.id_cliente = id_cliente;
    }
}
