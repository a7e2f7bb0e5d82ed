/*
 * Records one audit transaction: the creating user, an optional authorizing user, the creating
 * node and the operation as plain ids, and the set of audit events it groups. Events join the set
 * through addEvento or addEventosAuditados, which also set each event's back-reference to this
 * transaction so both sides of the one-to-many link agree.
 */
package com.brinovik.auditoria.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.HashSet;
import java.util.Set;

public class AuditTransaccion extends Basic {
    private static final long serialVersionUID = 3654024766753594496L;

    private Long usuarioCreacionAuditoria; // Usuario que creo el objeto auditoria
    private Long usuarioAutorizante; // --- Si existe, es el usuario que autoriza un objeto
    private Long nodoCreacionAuditoria;

    // Composicion {operacion}
    private Long operacion;

    //Composicion
    private Set<AuditEvento> auditEventos = new HashSet<AuditEvento>(0);

    // ------------ Getters y Setters ----------------------------------------

    public Long getUsuarioCreacionAuditoria() {
        return usuarioCreacionAuditoria;
    }

    public void setUsuarioCreacionAuditoria(Long usuarioCreacionAuditoria) {
        this.usuarioCreacionAuditoria = usuarioCreacionAuditoria;
    }

    public Long getUsuarioAutorizante() {
        return usuarioAutorizante;
    }

    public void setUsuarioAutorizante(Long usuarioAutorizante) {
        this.usuarioAutorizante = usuarioAutorizante;
    }

    public Long getNodoCreacionAuditoria() {
        return nodoCreacionAuditoria;
    }

    public void setNodoCreacionAuditoria(Long nodoCreacionAuditoria) {
        this.nodoCreacionAuditoria = nodoCreacionAuditoria;
    }


    public Long getOperacion() {
        return operacion;
    }

    public void setOperacion(Long operacion) {
        this.operacion = operacion;
    }

    public Set<AuditEvento> getAuditEventos() {
        return auditEventos;
    }

    /**
     * Replaces the set as given; unlike the add methods, it does not set the events'
     * back-reference.
     */
    public void setAuditEventos(Set<AuditEvento> auditEventos) {
        this.auditEventos = auditEventos;
    }

    // -------- Otros Getters y Setters --------------------------------------

    public AuditEvento addEvento() {
        // A fresh event with no data of its own; the caller fills it through the returned
        // reference.
        AuditEvento evento = new AuditEvento();

        // Uno (source)
        evento.setAuditTransaccion(this);

        // N (target)
        this.auditEventos.add(evento);

        return evento;
    }

    /**
     * Each back-reference is set before the events join the set; a null argument makes the loop
     * throw NullPointerException.
     */
    public void addEventosAuditados(Set<AuditEvento> eventosAuditados) {
        for (AuditEvento evento : eventosAuditados) {
            evento.setAuditTransaccion(this);
        }
        this.auditEventos.addAll(eventosAuditados);
    }

    @Override
    public String toString() {
        // With creator 5 and authorizer 7 the result is "[usuarioCreacion=5,
        // usuarioAutorizante=7]"; with only creator 5 it is "[usuarioCreacion=5, ]".
        return "[" + ((this.usuarioCreacionAuditoria != null) ? "usuarioCreacion=" + usuarioCreacionAuditoria + ", " : "")
                        + ((this.usuarioAutorizante != null) ? "usuarioAutorizante=" + usuarioAutorizante : "") + "]";
    }
}
