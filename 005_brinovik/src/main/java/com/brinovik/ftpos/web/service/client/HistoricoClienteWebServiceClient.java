/*
 * Fetches a customer's purchase history by id, either without a node or for a given Nodo.
 */
package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftweb.app.webservices.HistoricoCompraCliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

public interface HistoricoClienteWebServiceClient {

	List<HistoricoCompraCliente> execute(final Long idCliente);
	List<HistoricoCompraCliente> execute(Nodo nodo, final Long idCliente);

}
