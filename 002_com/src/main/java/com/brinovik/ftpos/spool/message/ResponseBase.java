/*
 * Base result of a print-service operation, carrying any Throwable caught, the ValidadorBase given
 * at construction, a holdPrinter flag and an esTicketAmarillo flag.
 */
package com.brinovik.ftpos.spool.message;

import com.brinovik.ftpos.spool.impl.ValidadorBase;

public class ResponseBase {

	private Throwable exception;

	protected ValidadorBase validador;
	
	private boolean holdPrinter = false;

	/**
	 * Boxed Boolean, so unlike holdPrinter the setter can store null although it starts as false.
	 */
	private Boolean esTicketAmarillo = false;

    public ResponseBase(ValidadorBase validador) {
    	this.validador = validador;
	}


	public Throwable getException() {
		return exception;
	}


	public void setException(Throwable exception) {
		this.exception = exception;
	}


	public ValidadorBase getValidador() {
		return validador;
	}


	public void setValidador(ValidadorBase validador) {
		this.validador = validador;
	}


	/**
	 * Overloaded: this form sets the flag, the no-argument form reads it.
	 */
	public void holdPrinter(boolean holdPrinter){
		this.holdPrinter = holdPrinter;
	}
	
	
	public boolean holdPrinter(){
		return this.holdPrinter;
	}


	public Boolean getEsTicketAmarillo() {
		return esTicketAmarillo;
	}


	public void setEsTicketAmarillo(Boolean esTicketAmarillo) {
		this.esTicketAmarillo = esTicketAmarillo;
	}
}
