/*
 * Carries one tax-rate lookup result for a CUIT as a JAXB-bound XML element: an issue date,
 * perception and retention rates with their group numbers, a jurisdiction, and an error code and
 * message, each optional and set through setters. Because the access type is NONE, marshalling
 * reads and writes only the fields marked with XmlElement, each under an element named after the
 * field. The getters and setters play no part in binding. toString builds a log line that lists
 * only the fields that are not null.
 */
package com.brinovik.ftweb.ws.model.consultaArbaBrinovik;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * No constructor is declared, so JAXB creates instances through the implicit public no-argument
 * constructor when unmarshalling.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class AlicuotaArbaWS {

	@XmlElement
	private String cuit;

	@XmlElement
	private String fechaEmision;

	@XmlElement
	private String errorCode;
	
	@XmlElement
	private String errorMessage;
	
	/**
	 * BigDecimal keeps the decimal digits and scale without binary rounding. A rate and its group
	 * number can be null independently of each other.
	 */
	@XmlElement
	private BigDecimal percepcion;
	
	@XmlElement
	private BigDecimal retencion;

	@XmlElement
	private Long grupoPercepcion;

	@XmlElement
	private Long grupoRetencion;
	
	/**
	 * Bound to XML like the other fields. In toString it is printed right after fechaEmision, not
	 * in declaration order.
	 */
	@XmlElement
	private Integer jurisdiccion;

	

	/**
	 * @return the cuit
	 */
	public String getCuit() {
		return cuit;
	}

	/**
	 * @param cuit the cuit to set
	 */
	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	/**
	 * @return the fechaEmision
	 */
	public String getFechaEmision() {
		return fechaEmision;
	}

	/**
	 * @param fechaEmision the fechaEmision to set
	 */
	public void setFechaEmision(String fechaEmision) {
		this.fechaEmision = fechaEmision;
	}

	/**
	 * @return the percepcion
	 */
	public BigDecimal getPercepcion() {
		return percepcion;
	}

	/**
	 * @param percepcion the percepcion to set
	 */
	public void setPercepcion(BigDecimal percepcion) {
		this.percepcion = percepcion;
	}

	/**
	 * @return the retencion
	 */
	public BigDecimal getRetencion() {
		return retencion;
	}

	/**
	 * @param retencion the retencion to set
	 */
	public void setRetencion(BigDecimal retencion) {
		this.retencion = retencion;
	}

	/**
	 * @return the grupoPercepcion
	 */
	public Long getGrupoPercepcion() {
		return grupoPercepcion;
	}

	/**
	 * @param grupoPercepcion the grupoPercepcion to set
	 */
	public void setGrupoPercepcion(Long grupoPercepcion) {
		this.grupoPercepcion = grupoPercepcion;
	}

	/**
	 * @return the grupoRetencion
	 */
	public Long getGrupoRetencion() {
		return grupoRetencion;
	}

	/**
	 * @param grupoRetencion the grupoRetencion to set
	 */
	public void setGrupoRetencion(Long grupoRetencion) {
		this.grupoRetencion = grupoRetencion;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}	

	public Integer getJurisdiccion() {
		return jurisdiccion;
	}

	public void setJurisdiccion(Integer jurisdiccion) {
		this.jurisdiccion = jurisdiccion;
	}

	/**
	 * Each non-null field adds "name=value, ", so the output keeps a trailing separator. With only
	 * cuit "20" and percepcion 1.5 set, the result is "AlicuotaArbaWS [cuit=20, percepcion=1.5,
	 * ]". With every field null, it is "AlicuotaArbaWS []".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AlicuotaArbaWS [");
		if (cuit != null) {
			builder.append("cuit=");
			builder.append(cuit);
			builder.append(", ");
		}
		if (fechaEmision != null) {
			builder.append("fechaEmision=");
			builder.append(fechaEmision);
			builder.append(", ");
		}
		if (jurisdiccion != null) {
			builder.append("jurisdiccion=");
			builder.append(jurisdiccion);
			builder.append(", ");
		}
		if (errorCode != null) {
			builder.append("errorCode=");
			builder.append(errorCode);
			builder.append(", ");
		}
		if (errorMessage != null) {
			builder.append("errorMessage=");
			builder.append(errorMessage);
			builder.append(", ");
		}
		if (percepcion != null) {
			builder.append("percepcion=");
			builder.append(percepcion);
			builder.append(", ");
		}
		if (retencion != null) {
			builder.append("retencion=");
			builder.append(retencion);
			builder.append(", ");
		}
		if (grupoPercepcion != null) {
			builder.append("grupoPercepcion=");
			builder.append(grupoPercepcion);
			builder.append(", ");
		}
		if (grupoRetencion != null) {
			builder.append("grupoRetencion=");
			builder.append(grupoRetencion);
			builder.append(", ");
		}
		builder.append("]");
		return builder.toString();
	}	
}
