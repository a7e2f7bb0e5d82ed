/*
 * Ties an event config to a module, with a display name and an enabled flag, and owns the
 * operation-per-event configs. When Basic reports that an operation was removed from a collection,
 * collectionEvent adds it to a transient set. A caller can later read that set to delete those
 * operations. Equality uses the id or the event config's class name.
 */
package com.brinovik.auditoria.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public  class AuditEventoPorModuloConfig  extends Basic {

	private static final long serialVersionUID = 890703652366149203L;
	private AuditModuloConfig auditModuloConfig;
	private AuditEventoConfig auditEventoConfig;
	private String nombreEventoEnModulo;
	private Boolean habilitado;

	private Set<AuditOperacionPorEventoConfig> auditOperacionPorEventoConfigs = new HashSet<AuditOperacionPorEventoConfig>(
			0);
	/**
	 * Transient, so it is never persisted. It collects removed operations, and this class never
	 * clears it.
	 */
	transient Set<AuditOperacionPorEventoConfig> auditOperacionPorEventoConfigs_Borrar = new HashSet<AuditOperacionPorEventoConfig>(
			0);
	
	public AuditEventoPorModuloConfig() {
	}

	public AuditModuloConfig getAuditModuloConfig() {
		return this.auditModuloConfig;
	}

	public void setAuditModuloConfig(AuditModuloConfig auditModuloConfig) {
		this.auditModuloConfig = auditModuloConfig;
	}

	public AuditEventoConfig getAuditEventoConfig() {
		return this.auditEventoConfig;
	}

	/**
	 * A null argument is ignored, so once set the event config cannot be cleared through this
	 * setter.
	 */
	public void setAuditEventoConfig(AuditEventoConfig auditEventoConfig) {
		if (auditEventoConfig != null) {
			this.auditEventoConfig = auditEventoConfig;
		}
	}

	public String getNombreEventoEnModulo() {
		return nombreEventoEnModulo;
	}

	public void setNombreEventoEnModulo(String nombreEventoEnModulo) {
		this.nombreEventoEnModulo = nombreEventoEnModulo;
	}

	public Boolean getHabilitado() {
		return this.habilitado;
	}

	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	/**
	 * "SI" only for Boolean.TRUE, and both null and false give "NO".
	 */
	public String getEstaHabilitado() {
		return Boolean.TRUE.equals(this.getHabilitado()) ? "SI" : "NO";
	}

	public Set<AuditOperacionPorEventoConfig> getAuditOperacionPorEventoConfigs() {
		return this.auditOperacionPorEventoConfigs;
	}

	public void setAuditOperacionPorEventoConfigs(
			Set<AuditOperacionPorEventoConfig> auditOperacionPorEventoConfigs) {
		this.auditOperacionPorEventoConfigs = auditOperacionPorEventoConfigs;
	}

	public Set<AuditOperacionPorEventoConfig> getAuditOperacionPorEventoConfigs_Borrar() {
		return auditOperacionPorEventoConfigs_Borrar;
	}

	/**
	 * True only while no event config is set, and because the setter ignores null it stays false
	 * once one is set.
	 */
	public Boolean getEditable() {
		if (getAuditEventoConfig()==null) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void collectionEvent(Collection collection, Object object, String event) {
		super.collectionEvent(collection,object,event);
		if (event.equals("remove") &&
				object instanceof AuditOperacionPorEventoConfig) {
			AuditOperacionPorEventoConfig operacionPorEvento = (AuditOperacionPorEventoConfig)object; 
			getAuditOperacionPorEventoConfigs_Borrar().add(operacionPorEvento);
		}
	}
	
	@Override
	public String toString() {
		// Returns the name, which may be null.
		return getNombreEventoEnModulo();
	}
	
 	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equal configs may share only the persisted id or only the class name, so all of them hash alike.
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
        AuditEventoPorModuloConfig other = (AuditEventoPorModuloConfig) obj;
        
        if (this.getId()!=null && other.getId()!=null && this.getId().equals(other.getId())) {
        	return true;
        }
        
        if (this.getAuditEventoConfig()!=null && this.getAuditEventoConfig().getNombreClase()!=null && 
        		other.getAuditEventoConfig()!=null && other.getAuditEventoConfig().getNombreClase()!=null &&
        		this.getAuditEventoConfig().getNombreClase().equals(other.getAuditEventoConfig().getNombreClase())) {
        	return true;
        }
        
        return false;
    }	
}
