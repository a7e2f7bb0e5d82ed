package com.brinovik.auditoria.modelo;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * One attribute audited for an operation of a module event: the property name, the label shown
 * for it and whether it is audited.
 */
public class AuditAtributoConfig extends Basic {

	private static final long serialVersionUID = -2861502218471183254L;

	private AuditOperacionPorEventoConfig auditOperacionPorEventoConfig;
	private String atributo;
	private String etiqueta;
	private Boolean habilitado;

	public AuditOperacionPorEventoConfig getAuditOperacionPorEventoConfig() {
		return auditOperacionPorEventoConfig;
	}

	public void setAuditOperacionPorEventoConfig(AuditOperacionPorEventoConfig auditOperacionPorEventoConfig) {
		this.auditOperacionPorEventoConfig = auditOperacionPorEventoConfig;
	}

	public String getAtributo() {
		return atributo;
	}

	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}

	public String getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(String etiqueta) {
		this.etiqueta = etiqueta;
	}

	public Boolean getHabilitado() {
		return habilitado;
	}

	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	@Override
	public String toString() {
		return getEtiqueta();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equal configs may share only the persisted id or only the name, so all of them hash alike.
		result = prime * result;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuditAtributoConfig other = (AuditAtributoConfig) obj;
		// Mismo id persistido
		if (getId() != null && other.getId() != null && getId().equals(other.getId())) {
			return true;
		}
		// Mismo atributo
		if (getAtributo() != null && other.getAtributo() != null && getAtributo().equals(other.getAtributo())) {
			return true;
		}
		return false;
	}
}
