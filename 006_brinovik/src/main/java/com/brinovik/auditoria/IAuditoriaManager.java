package com.brinovik.auditoria;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

/**
 * Audit events stay pending in memory, keyed by clave, until save or reset. A repeated clave adds
 * attributes to the same event instead of creating a new one.
 */
public interface IAuditoriaManager {

	/**
	 * Agrega o modifica un Atributo al Evento en transacción
	 * @param clave - La clave con la que se agrupa el evento
	 * @param accion - La accion que se esta auditando ("inserta", "borra", etc)
	 * @param nodo - El nodo donde se esta realizando la accion
	 * @param usuarioSesion - El usuario que realizo la accion
	 * @param usuarioAutorizante - El usuario que autorizo la accion (Si lo hay, o null)
	 * @param basic - La entidad sobre la que se realizó la accion (o null para auditar sobre la <<clase>>)
	 * @param atributo - Si queremos auditar sobre un atributo el <record> se guarda con estos datos
	 * @param valorAnterior
	 * @param valorNuevo
	 */
    public void auditar(String clave, String accion, Nodo nodo, SegUsuario usuarioSesion, SegUsuario usuarioAutorizante, Basic basic, String atributo, String valorAnterior, String valorNuevo);

    /**
     * Guarda todas las AuditTransaccion asociadas a esta operacion
     * @param e
     */
    public void save(OperacionBase e);

    /**
     * Descarta los eventos de auditoria pendientes
     */
    public void reset();

}
