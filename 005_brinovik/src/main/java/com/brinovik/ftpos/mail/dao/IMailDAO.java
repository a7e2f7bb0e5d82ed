/*
 * Declares the queries for messages stored as values: counting a user's new received messages,
 * optionally together with those addressed to a sales point, and listing received and sent
 * messages for a user.
 */
package com.brinovik.ftpos.mail.dao;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;
import java.util.List;

public interface IMailDAO
{
    Class<Mensaje> getPersistentClass();

    int countNuevosRecibidos(SegUsuario usuario);

    int countNuevosRecibidos(SegUsuario usuario,
                             PuestoVentaThin puestoVenta);

    List<Mensaje> getRecibidos(SegUsuario usuario,
                               PuestoVentaThin puestoVenta,
                               Calendar recentQuery);

    List<Mensaje> getEnviados(SegUsuario usuario,
                              Calendar recentQuery);
}
