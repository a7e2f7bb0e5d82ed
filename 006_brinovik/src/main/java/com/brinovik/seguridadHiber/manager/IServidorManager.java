/*
 * Declares only whether a user is enabled on the current server.
 */
package com.brinovik.seguridadHiber.manager;

public interface IServidorManager
{

    public Boolean isUsuarioHabilitadoServidorActual(long idUsuario);
}
