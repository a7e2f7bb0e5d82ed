package com.brinovik.ftpos.commons.trazabilidad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of asking the traceability service for the transactions still waiting for confirmation.
 */
public class ResultTransaccionesNoConfirmadas extends Result {

	private List<Transaccion> transaccion = new ArrayList<Transaccion>();

	public List<Transaccion> getTransaccion() {
		return transaccion;
	}

	public void setTransaccion(List<Transaccion> transaccion) {
		this.transaccion = transaccion;
	}
}
