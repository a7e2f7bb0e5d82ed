/*
 * Audit configuration for one entity class, holding its class name, an external alias and a
 * SegAccion. Two configs are equal when both have the same persisted id, or both have the same
 * class name.
 */
package com.brinovik.auditoria.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.seguridadHiber.model.SegAccion;

public  class AuditEventoConfig  extends Basic {
	
	private static final long serialVersionUID = 308034359235470110L;
	private String aliasExterno;
    private String nombreClase;
    private SegAccion accion;
    
    
    public AuditEventoConfig() {
    }

    /**
     * The external alias starts out the same as the class name.
     */
    public AuditEventoConfig(String nombreClase) {
    	this.aliasExterno = nombreClase;
		this.nombreClase = nombreClase;
	}

	public String getAliasExterno() {
		return aliasExterno;
	}

	public void setAliasExterno(String aliasExterno) {
		this.aliasExterno = aliasExterno;
	}

	public String getNombreClase() {
    	return this.nombreClase;
    }

    public void setNombreClase(String nombreClase) {
    	this.nombreClase = nombreClase;
    }
   
    public SegAccion getAccion() {
		return accion;
	}

	public void setAccion(SegAccion accion) {
		this.accion = accion;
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
        AuditEventoConfig other = (AuditEventoConfig) obj;
        
        if (this.getId()!=null && other.getId()!=null && this.getId().equals(other.getId())) {
        	return true;
        }
        
        if (this.getNombreClase()!=null && other.getNombreClase()!=null && this.getNombreClase().equals(other.getNombreClase())) {
        	return true;
        }
        
        return false;
    }
    
    @Override
    public String toString() {
    	// Returns the class name, which may be null.
    	return this.nombreClase;
    }
}
