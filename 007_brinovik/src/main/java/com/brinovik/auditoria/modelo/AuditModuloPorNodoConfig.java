/*
 * Holds the link between one audit module configuration and one node, as a model object whose
 * equality rests on either the persisted id or the pair of node and module ids. Both references
 * can be set but never cleared, because their setters ignore null. The editable flags read as true
 * only while the matching reference is still unset. toString prints only the parts Hibernate has
 * already loaded.
 */
package com.brinovik.auditoria.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import org.hibernate.Hibernate;

public class AuditModuloPorNodoConfig extends Basic {
    private static final long serialVersionUID = -6132327483974411122L;

    //Composicion
    private AuditModuloConfig auditModuloConfig;
    private Nodo nodo;
    private transient Boolean configurarTodosModulosDisponibles;

    public AuditModuloConfig getAuditModuloConfig() {
        return auditModuloConfig;
    }

    /**
     * A null argument is ignored, so the current module stays in place.
     */
    public void setAuditModuloConfig(AuditModuloConfig auditModuloConfig) {
        if (auditModuloConfig != null) {
            this.auditModuloConfig = auditModuloConfig;
        }
    }

    @Override
    public Nodo getNodo() {
        return nodo;
    }

    @Override
    public void setNodo(Nodo nodo) {
        if (nodo != null) {
            this.nodo = nodo;
        }
    }

    /**
     * True while no module is set; once setAuditModuloConfig receives a non-null value this stays
     * false, since the setter cannot put null back.
     */
    public Boolean getModuloEditable() {
        if (getAuditModuloConfig() == null) {
            return true;
        }
        return false;
    }

    public Boolean getNodoEditable() {
        if (getNodo() == null) {
            return true;
        }
        return false;
    }

    public Boolean getConfigurarTodosModulosDisponibles() {
        return configurarTodosModulosDisponibles;
    }

    public void setConfigurarTodosModulosDisponibles(Boolean configurarTodosModulosDisponibles) {
        this.configurarTodosModulosDisponibles = configurarTodosModulosDisponibles;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equal configs may share only the persisted id or only the node and module, so all of them hash alike.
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
        AuditModuloPorNodoConfig other = (AuditModuloPorNodoConfig) obj;
        // Mismo id persistido
        if (getId() != null && other.getId() != null && getId().equals(other.getId())) {
            return true;
        }

        // Mismo nodo y mismo modulo
        if (getNodo() != null && getNodo().getId() != null && getAuditModuloConfig() != null && getAuditModuloConfig().getId() != null &&
                other.getNodo() != null && other.getNodo().getId() != null && other.getAuditModuloConfig() != null && other.getAuditModuloConfig().getId() != null) {
            if (getNodo().getId().equals(other.getNodo().getId()) &&
                    getAuditModuloConfig().getId().equals(other.getAuditModuloConfig().getId())) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    @Override
    public String toString() {
        String toString = new String("[");
        // isInitialized is checked before the null test, so an unloaded lazy proxy is left out
        // instead of being fetched. With only the node set the result is "[nodo=...]", and with
        // both set it is "[modulo=..., nodo=...]".
        if (Hibernate.isInitialized(getAuditModuloConfig()) && getAuditModuloConfig() != null) {
            toString += "modulo=" + getAuditModuloConfig().toString();
        }
        if (Hibernate.isInitialized(getNodo()) && getNodo() != null) {
            toString += (toString.equals("[")) ? "" : ", ";
            toString += "nodo=" + getNodo().toString();
        }
        toString += "]";
        return toString;
    }
}
