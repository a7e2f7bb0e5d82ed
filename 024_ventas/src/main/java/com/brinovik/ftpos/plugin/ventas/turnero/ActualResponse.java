/*
 * Mutable holder for a turn reading: current number, how many are waiting, a client identifier and
 * a message, with snake_case accessors that mirror the field names.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

public class ActualResponse {
	private String current;
    /**
     * A primitive, so it reads 0 when neither the constructor nor the setter has set it.
     */
    private int waiting_in_line;
    private String id_cliente;
    private String message;

    public ActualResponse() {}
    
    /**
     * The third argument is stored as id_cliente; message is left null.
     */
    public ActualResponse(String current, int waiting_in_line, String dni) {
		super();
		this.current = current;
		this.waiting_in_line = waiting_in_line;
		this.id_cliente = dni;
	}

	public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    /**
     * Boxes the int field, so despite the Integer type it never returns null.
     */
    public Integer getWaiting_in_line() {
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
}
