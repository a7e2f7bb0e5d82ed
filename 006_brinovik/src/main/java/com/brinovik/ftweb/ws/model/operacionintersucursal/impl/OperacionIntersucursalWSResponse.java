/*
 * Wraps the result of an inter-branch operation for XML: a success flag, optional error and
 * observation texts, and the request it answers. @XmlRootElement with access type NONE lets JAXB
 * marshal it as a document root that contains only the four annotated fields.
 */
package com.brinovik.ftweb.ws.model.operacionintersucursal.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class OperacionIntersucursalWSResponse {

	/**
	 * Defaults to true, so any instance reports success unless it was built with the boolean
	 * constructor or given setOk(false).
	 */
	@XmlElement
	private boolean ok = true;
	@XmlElement
	private String error;
	@XmlElement
	private String observacion;
	@XmlElement
	private OperacionIntersucursalWSRequest operacionIntersucursalWSRequest;

	/**
	 * JAXB uses this no-argument constructor to create instances; because it is protected, only
	 * this package and subclasses can call it.
	 */
	@Deprecated
	protected OperacionIntersucursalWSResponse() {
		super();
	}

	@Deprecated
	public OperacionIntersucursalWSResponse(boolean ok) {
		super();
		this.ok = ok;
	}

	@Deprecated
	public OperacionIntersucursalWSResponse(OperacionIntersucursalWSRequest operacionIntersucursalWSRequest) {
		super();
		this.operacionIntersucursalWSRequest = operacionIntersucursalWSRequest;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public OperacionIntersucursalWSRequest getOperacionIntersucursalWSRequest() {
		return operacionIntersucursalWSRequest;
	}

	public void setOperacionIntersucursalWSRequest(OperacionIntersucursalWSRequest operacionIntersucursalWSRequest) {
		this.operacionIntersucursalWSRequest = operacionIntersucursalWSRequest;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("OperacionIntersucursalWSResponse ");
		builder.append("[ok=");
		builder.append(ok);
		builder.append(", observacion=");
		builder.append(observacion);
		builder.append(", error=");
		builder.append(error);
		builder.append(", request=");
		builder.append(operacionIntersucursalWSRequest);
		builder.append("]");
		return builder.toString();
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

}
