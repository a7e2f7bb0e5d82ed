/*
 * Configures auditing of one operation type within one event-per-module configuration: whether it
 * is enabled, whether it audits when nothing changed, and which attribute configs apply. Attribute
 * configs removed from the collection are gathered in a second transient set when the base class
 * reports a "remove" event, so they can be deleted afterwards. Equality uses the persisted id or,
 * failing that, the operation type name, and the constant hashCode keeps such equal objects in one
 * hash bucket.
 */
package com.brinovik.auditoria.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AuditOperacionPorEventoConfig extends Basic {
    private static final long serialVersionUID = 8421159690267089232L;

    private AuditEventoPorModuloConfig auditEventoPorModuloConfig;
    private Boolean auditarSinCambios;
    private Boolean habilitado;
    private AuditTipoOperacionConfig auditTipoOperacionConfig;
    private Set<AuditAtributoConfig> auditAtributoConfigs = new HashSet<AuditAtributoConfig>(0);

    // Colecciones que necesitan borrar objetos que debisan quedar directamente asociados a este objeto (1 a N)
    transient Set<AuditAtributoConfig> auditAtributoConfigs_Borrar = new HashSet<AuditAtributoConfig>(0);

    public AuditTipoOperacionConfig getAuditTipoOperacionConfig() {
        return auditTipoOperacionConfig;
    }

    /**
     * Null is ignored, so once a type is set it cannot be cleared here, which also fixes
     * getEditable at false.
     */
    public void setAuditTipoOperacionConfig(AuditTipoOperacionConfig auditTipoOperacionConfig) {
        if (auditTipoOperacionConfig != null) {
            this.auditTipoOperacionConfig = auditTipoOperacionConfig;
        }
    }

    public AuditEventoPorModuloConfig getAuditEventoPorModuloConfig() {
        return auditEventoPorModuloConfig;
    }

    public void setAuditEventoPorModuloConfig(AuditEventoPorModuloConfig auditEventoPorModuloConfig) {
        this.auditEventoPorModuloConfig = auditEventoPorModuloConfig;
    }

    public Boolean getAuditarSinCambios() {
        return auditarSinCambios;
    }

    public void setAuditarSinCambios(Boolean auditarSinCambios) {
        this.auditarSinCambios = auditarSinCambios;
    }

    /**
     * A null auditarSinCambios reads as "NO".
     */
    public String getDebeAuditarSinCambios() {
        return Boolean.TRUE.equals(getAuditarSinCambios()) ? "SI" : "NO";
    }

    public Boolean getHabilitado() {
        return habilitado;
    }

    public void setHabilitado(Boolean habilitado) {
        this.habilitado = habilitado;
    }

    /**
     * A null habilitado reads as "NO".
     */
    public String getEstaHabilitado() {
        return Boolean.TRUE.equals(getHabilitado()) ? "SI" : "NO";
    }

    public Set<AuditAtributoConfig> getAuditAtributoConfigs() {
        return auditAtributoConfigs;
    }

    public void setAuditAtributoConfigs(Set<AuditAtributoConfig> auditAtributoConfigs) {
        this.auditAtributoConfigs = auditAtributoConfigs;
    }

    public Set<AuditAtributoConfig> getAuditAtributoConfigs_Borrar() {
        return auditAtributoConfigs_Borrar;
    }

    /**
     * True only until an operation type is assigned.
     */
    public Boolean getEditable() {
        if (getAuditTipoOperacionConfig() == null) {
            return true;
        }
        return false;
    }

    /**
     * The base handling runs first. Afterwards only AuditAtributoConfig objects from a "remove"
     * event are kept; other events and element types pass through untouched.
     */
    @Override
    public void collectionEvent(Collection coll, Object obj, String event){
        super.collectionEvent(coll, obj, event);

        // Los atributos quitados se guardan para borrarlos luego
        if (event.equals("remove")) {
            if(obj instanceof AuditAtributoConfig){
                AuditAtributoConfig atributo = (AuditAtributoConfig)obj;
                this.getAuditAtributoConfigs_Borrar().add(atributo);
            }
        }
    }

    @Override
    public String toString() {
        // Both the operation type and the event config must be set before printing, since each is
        // dereferenced directly.
        return this.getAuditTipoOperacionConfig().getNombre() + " " + this.getAuditEventoPorModuloConfig().getNombreEventoEnModulo();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equal configs may share only the persisted id or only the operation type name, so all of them hash alike.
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
        AuditOperacionPorEventoConfig other = (AuditOperacionPorEventoConfig) obj;
        // Mismo id persistido
        if (getId() != null && other.getId() != null && getId().equals(other.getId())) {
            return true;
        }

        // Mismo nombre de tipo de operacion
        if (getAuditTipoOperacionConfig() != null && getAuditTipoOperacionConfig().getNombre() != null &&
                other.getAuditTipoOperacionConfig() != null && other.getAuditTipoOperacionConfig().getNombre() != null) {
            if (getAuditTipoOperacionConfig().getNombre().equals(other.getAuditTipoOperacionConfig().getNombre())) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

}
