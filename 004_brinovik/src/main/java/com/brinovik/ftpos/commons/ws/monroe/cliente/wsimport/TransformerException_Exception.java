/*
 * Checked exception that carries the TransformerException fault detail sent by the server, set in
 * either constructor.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport;

import javax.xml.ws.WebFault;

@WebFault(name = "TransformerException", targetNamespace = "wsmasa")
public class TransformerException_Exception extends Exception {

	/**
	 * Fixed at construction to whatever the caller passed.
	 */
	private final TransformerException faultInfo;

    public TransformerException_Exception(String message, TransformerException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Keeps the underlying cause for chained stack traces.
     */
    public TransformerException_Exception(String message, TransformerException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public TransformerException getFaultInfo() {
        return faultInfo;
    }

}
