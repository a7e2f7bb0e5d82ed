/*
 * Records one attribute change within an audit event. The config names the attribute, and the
 * values before and after are kept as strings. toString joins these into a one-line summary.
 */
package com.brinovik.auditoria.modelo;

import java.io.Serializable;

/**
 * Old and new value of one configured attribute within an AuditEvento.
 */
public class AuditAtributo implements Serializable {

	private static final long serialVersionUID = -4318005873602745937L;

	private Long id;
	private AuditEvento auditEvento;
	private AuditAtributoConfig auditAtributoConfig;
	private String valorAnterior;
	private String valorNuevo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AuditEvento getAuditEvento() {
		return auditEvento;
	}

	public void setAuditEvento(AuditEvento auditEvento) {
		this.auditEvento = auditEvento;
	}

	public AuditAtributoConfig getAuditAtributoConfig() {
		return auditAtributoConfig;
	}

	public void setAuditAtributoConfig(AuditAtributoConfig auditAtributoConfig) {
		this.auditAtributoConfig = auditAtributoConfig;
	}

	public String getValorAnterior() {
		return valorAnterior;
	}

	public void setValorAnterior(String valorAnterior) {
		this.valorAnterior = valorAnterior;
	}

	public String getValorNuevo() {
		return valorNuevo;
	}

	public void setValorNuevo(String valorNuevo) {
		this.valorNuevo = valorNuevo;
	}

	/**
	 * For example "AuditAtributo [precio: 10 -> 12]".
	 */
	@Override
	public String toString() {
		// A null config prints an empty attribute name. Null values print as "null", because
		// StringBuilder appends a null String that way, giving for example "AuditAtributo [: null
		// -> 5]".
		return new StringBuilder("AuditAtributo [")
				.append(auditAtributoConfig != null ? auditAtributoConfig.getAtributo() : "")
				.append(": ").append(valorAnterior)
				.append(" -> ").append(valorNuevo)
				.append("]")
				.toString();
	}
}
