/*
 * JAXB root request holding a CUIT, an issue date and a jurisdiction; access type NONE maps just
 * the three annotated fields, and each may be absent because all are object types that accept
 * null.
 */
package com.brinovik.ftweb.ws.model.consultaArbaBrinovik;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request for the ARBA rates of a CUIT at an issue date; answered with an {@link AlicuotaArbaWS}.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class ConsultaAlicuotaArbaWS {

	@XmlElement
	private String cuit;

	/**
	 * The date travels as a plain string; this class neither parses nor checks its format.
	 */
	@XmlElement
	private String fechaEmision;

	/**
	 * Integer rather than int, so an absent jurisdiction stays null instead of becoming 0.
	 */
	@XmlElement
	private Integer jurisdiccion;

	public String getCuit() {
		return cuit;
	}

	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public String getFechaEmision() {
		return fechaEmision;
	}

	public void setFechaEmision(String fechaEmision) {
		this.fechaEmision = fechaEmision;
	}

	public Integer getJurisdiccion() {
		return jurisdiccion;
	}

	public void setJurisdiccion(Integer jurisdiccion) {
		this.jurisdiccion = jurisdiccion;
	}

	@Override
	public String toString() {
		return "ConsultaAlicuotaArbaWS [cuit=" + cuit + ", fechaEmision=" + fechaEmision + ", jurisdiccion=" + jurisdiccion + "]";
	}
}
