package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftweb.ws.model.Sucursal;

import java.util.List;

/**
 * Branches are looked up by node id alone, not by a Nodo object.
 */
public interface SucursalWebServiceClient {

	/**
	 * Consulta las sucursales de un nodo
	 *
	 * @param nodoId
	 * @return
	 */
	List<Sucursal> execute(final Long nodoId);

}
