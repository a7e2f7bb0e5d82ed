/*
 * Declares one call that submits a DDJJ file for a node and user, returning the result or throwing
 * DDJJException or any other Exception.
 */
package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftpos.web.service.exceptions.DDJJException;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.ws.model.DDJJFileWS;
import com.brinovik.ftweb.ws.model.ResultadoDDJJWS;
import com.brinovik.seguridadHiber.model.SegUsuario;

public interface AfipDDJJRestClient {

	ResultadoDDJJWS execute(DDJJFileWS ddjjFile, Nodo nodo, SegUsuario usuario) throws DDJJException, Exception;

}
