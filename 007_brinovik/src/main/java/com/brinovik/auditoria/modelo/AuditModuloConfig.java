/*
 * Links one named module to its per-node audit settings. Each AuditModuloPorNodoConfig in the set
 * stands for a node where the module is audited.
 */
package com.brinovik.auditoria.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.HashSet;
import java.util.Set;

/**
 * An audited module and the nodes where it is audited.
 */
public class AuditModuloConfig extends Basic {

	private static final long serialVersionUID = 2207457391873329517L;

	private String nombre;

	/**
	 * Starts as an empty set rather than null, so callers can iterate or add before any set is
	 * assigned; the setter may still replace it, even with null.
	 */
	private Set<AuditModuloPorNodoConfig> auditModuloPorNodoConfigs = new HashSet<AuditModuloPorNodoConfig>(0);

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Set<AuditModuloPorNodoConfig> getAuditModuloPorNodoConfigs() {
		return auditModuloPorNodoConfigs;
	}

	public void setAuditModuloPorNodoConfigs(Set<AuditModuloPorNodoConfig> auditModuloPorNodoConfigs) {
		this.auditModuloPorNodoConfigs = auditModuloPorNodoConfigs;
	}

	@Override
	public String toString() {
		// Gives null when no name has been set.
		return getNombre();
	}
}
