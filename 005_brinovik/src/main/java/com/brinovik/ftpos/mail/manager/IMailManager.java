/*
 * Declares the message operations exposed to callers, each with its Spring transaction
 * propagation. Queries and new-mail creation use SUPPORTS, joining a running transaction or
 * running without one. Sending, replying, taking and ignoring use REQUIRED, so each call joins the
 * caller's transaction or starts its own. All of those work on a transaction that spans the whole
 * call and may throw ValidationException.
 */
package com.brinovik.ftpos.mail.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IMailManager extends IBasicManager<Mensaje>, IExceptionsHandler
{
    @Transactional(propagation = Propagation.SUPPORTS)
    int countNuevosRecibidos(SegUsuario usuario,
                             PuestoVentaThin puestoVenta);

    @Transactional(propagation = Propagation.SUPPORTS)
    int countNuevosRecibidos(SegUsuario usuario);

    @Transactional(propagation = Propagation.SUPPORTS)
    List<Mensaje> getRecibidos(SegUsuario usuario,
                               PuestoVentaThin puestoVenta);

    @Transactional(propagation = Propagation.SUPPORTS)
    List<Mensaje> getEnviados(SegUsuario usuario);

    @Transactional(propagation = Propagation.SUPPORTS)
    Mensaje getNewMail(Nodo nodo);

    /**
     * REQUIRED makes every message in the list go through one shared transaction.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    void send(List<Mensaje> mensajes) throws ValidationException;

    @Transactional(propagation = Propagation.REQUIRED)
    void reply(Mensaje mensaje,
               Mensaje respuesta) throws ValidationException;

    @Transactional(propagation = Propagation.REQUIRED)
    void take(Mensaje mensaje) throws ValidationException;

    @Transactional(propagation = Propagation.REQUIRED)
    void ignore(Mensaje mensaje) throws ValidationException;
}
