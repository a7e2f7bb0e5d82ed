/*
 * Abstract mapped superclass that extends the app-level Basic with audit users and a per-instance
 * node context. The creation and modification users are mapped as many-to-one columns, and the
 * creation one is non-null. The nodo, nodoSesion and auditableOperation getters are marked
 * transient, so these values are not persisted. equals narrows the superclass comparison by nodo,
 * and hashCode is constant.
 */
package com.brinovik.ftweb.app.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@MappedSuperclass
public abstract class BasicNodo extends com.brinovik.app.manager.Basic {

	private static final long serialVersionUID = 1517530109888381120L;

	private Nodo nodo;
	
	private String auditableOperation;
	
	private Nodo nodoSesion;

	private SegUsuario usuarioCreacion;

	private SegUsuario usuarioModificacion;
	
	@Transient
	public Nodo getNodo() {
		return nodo;
	}

	public void setNodo(Nodo nodo) {
		this.nodo = nodo;
	}

	@Transient
	@Deprecated
	public String getAuditableOperation() {
		return auditableOperation;
	}

	public void setAuditableOperation(String auditableOperation) {
		this.auditableOperation = auditableOperation;
	}
	
	/**
	 * Counts as new when getId() is null or 0, so an entity with id 0 is treated as unsaved; any
	 * other value, including a negative one, counts as persisted.
	 */
	public boolean esNuevo() {
		if (this.getId() == null || this.getId() == 0l) {
			return true;
		}
		return false;
	}
    
	@ManyToOne
	@JoinColumn(name = "usuario_creacion", nullable = false)
    public SegUsuario getObjUsuarioCreacion() {
        return usuarioCreacion;
    }
    
    public void setObjUsuarioCreacion(SegUsuario usuario) {
		this.usuarioCreacion = usuario;
	}

    public void setObjUsuarioModificacion(SegUsuario _usuarioModificacion) {
		this.usuarioModificacion = _usuarioModificacion;
	}
    @ManyToOne
    @JoinColumn(name = "usuario_modificacion")
    public SegUsuario getObjUsuarioModificacion() {
        return usuarioModificacion;
    }

    /**
     * The constant 1 keeps hashing consistent with equals, which compares nodo, a field that can
     * be changed through setNodo.
     */
    @Override
	@Deprecated
    public int hashCode() {
		return 1;
    }
    
    /**
     * A null nodo on both sides matches; a null nodo on only one side does not.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        BasicNodo other = (BasicNodo) obj;
        if (this.getNodo() == null) {
            if (other.getNodo() != null)
                return false;
        } else if (!this.getNodo().equals(other.getNodo()))
            return false;
        return true;
    }
    
    @Transient
	public Nodo getNodoSesion() {
		return nodoSesion;
	}
    
	public void setNodoSesion(Nodo nodoSesion) {
		this.nodoSesion = nodoSesion;
	}
}
