/*
 * Every overload ends in the five-argument one. That one copies the products, the node id and the
 * optional node filter into a fresh InterconsultaStockRequestWS and passes it to the REST client's
 * execute. Whatever execute returns goes back to the caller unchanged. A null or not-ok response
 * is only logged, never thrown or retried, so callers must check for null and for isOk themselves.
 * Both setters must have run before any call, since every path uses the client and the session
 * overloads also use nodoManager.
 */
package com.brinovik.ftpos.commons.interconsultaStock;

import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClientRest;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.ws.model.InterconsultaStockRequestWS;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import com.brinovik.util.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Stock inquiry through the interconsultaStock REST web service. The overloads without a node id
 * ask for the session node. nodoManager and interconsultaStockWebServiceClientRest are injected.
 */
public class InterconsultaStockWsManager implements IInterconsultaStockWsManager {

	private final Logger logger = Logger.getLogger(this.getClass());

	private INodoManager nodoManager;
	private InterconsultaStockWebServiceClientRest interconsultaStockWebServiceClientRest;

	@Override
	public InterconsultaStockResponseWS interconsultaStock(ProductoBase producto) {
		// The session node is looked up on each call, so a change of session node is picked up. If
		// getNodoSesion returns null, .getId() throws NullPointerException here.
		return interconsultaStock(nodoManager.getNodoSesion().getId(), producto);
	}

	@Override
	public InterconsultaStockResponseWS interconsultaStock(Collection<? extends ProductoBase> listaProductos) {
		return interconsultaStock(nodoManager.getNodoSesion().getId(), listaProductos);
	}

	@Override
	public InterconsultaStockResponseWS interconsultaStock(Long idPuesto, ProductoBase producto) {
		// singletonList lets one product take the same path as a list; the list is immutable, but
		// the code below only iterates it.
		return interconsultaStock(idPuesto, Collections.singletonList(producto));
	}

	@Override
	public InterconsultaStockResponseWS interconsultaStock(Long idPuesto, Collection<? extends ProductoBase> listaProductos) {
		// Passes null as the node filter, so these four overloads never narrow the nodes asked
		// for.
		return interconsultaStock(idPuesto, listaProductos, null);
	}

	/**
	 * A null listaIdPuestos asks for every node.
	 */
	@Override
	public InterconsultaStockResponseWS interconsultaStock(Long idPuesto, Collection<? extends ProductoBase> listaProductos,
			List<Long> listaIdPuestos) {
		InterconsultaStockRequestWS request = new InterconsultaStockRequestWS();
		// listaProductos must not be null, since its iterator is taken here before anything is
		// sent.
		request.setIdsProductos(Util.basicToINvec(listaProductos.iterator()));
		request.setIdNodo(idPuesto);
		request.setIdsNodosAFiltrar(listaIdPuestos);
		InterconsultaStockResponseWS response = interconsultaStockWebServiceClientRest.execute(request);
		// A null response is logged at debug level and a failed one as an error, but both are
		// returned the same way below.
		if (response == null) {
			logger.debug("La consulta al WS Interconsulta de Stock devolvió null");
		} else if (!response.isOk()) {
			logger.error("Fallo al realizar la consulta al WS Interconsulta de Stock " + response);
		}
		return response;
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public InterconsultaStockWebServiceClientRest getInterconsultaStockWebServiceClientRest() {
		return interconsultaStockWebServiceClientRest;
	}

	public void setInterconsultaStockWebServiceClientRest(InterconsultaStockWebServiceClientRest interconsultaStockWebServiceClientRest) {
		this.interconsultaStockWebServiceClientRest = interconsultaStockWebServiceClientRest;
	}
}
