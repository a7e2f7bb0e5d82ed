/*
 * Sends a pending-stock query for a set of products through an injected REST client and logs how
 * it went. consultaStockPendiente builds an InterconsultaStockRequestWS from the node id, the
 * optional node filter and the product ids, passes it to the client's execute, and returns the
 * reply unchanged. The client and a node manager are injected through setters, and the client must
 * be set before any query runs.
 */
package com.brinovik.ftpos.commons.consultaHistoricoMovimientos;

import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClientRest;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.ws.model.InterconsultaStockRequestWS;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import com.brinovik.util.Util;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Manager para usar y actualizar las consultas de Stock Pendiente por WS
 */
public class ConsultaHistoricoMovimientosWsManager implements IConsultaHistoricoMovimientosWsManager {

	private final Logger logger = Logger.getLogger(this.getClass());

	private INodoManager nodoManager;
	/**
	 * Performs the actual remote call; if it is still null when consultaStockPendiente runs, that
	 * call throws NullPointerException.
	 */
	private InterconsultaStockWebServiceClientRest interconsultaStockWebServiceClientRest;

	private InterconsultaStockRequestWS createRequestInterconsultaStock(Long idNodo, Collection<? extends ProductoBase> productos) {
		return createRequestInterconsultaStock(idNodo, null, productos);
	}

	/**
	 * The product ids come from Util.basicToINvec over the products' iterator, so productos must
	 * not be null; listarNodos is stored as given, null included.
	 */
	private InterconsultaStockRequestWS createRequestInterconsultaStock(Long idNodo, List<Long> listarNodos, Collection<? extends ProductoBase> productos) {
		InterconsultaStockRequestWS interconsultaStockRequestWS = new InterconsultaStockRequestWS();
		interconsultaStockRequestWS.setIdsProductos(Util.basicToINvec(productos.iterator()));
		interconsultaStockRequestWS.setIdNodo(idNodo);
		interconsultaStockRequestWS.setIdsNodosAFiltrar(listarNodos);
		return interconsultaStockRequestWS;
	}

	/**
	 * The null, ok and failed replies are only logged at debug, info and error level. The reply
	 * itself is returned as received, so callers must handle a null result.
	 */
	@Override
	public InterconsultaStockResponseWS consultaStockPendiente(Long idNodo, Collection<? extends ProductoBase> productos, List<Long> listarNodos) {
		InterconsultaStockRequestWS interconsultaStockRequestWS = createRequestInterconsultaStock(idNodo, listarNodos, productos);
		InterconsultaStockResponseWS interconsultaStockResponseWS = interconsultaStockWebServiceClientRest.execute(interconsultaStockRequestWS);
		if (interconsultaStockResponseWS == null) {
			logger.debug("La consulta al WS Consulta Stock Pendiente devolvió null");
		} else if (interconsultaStockResponseWS.isOk()) {
			logger.info("La consulta al WS Consulta Stock Pendiente se realizo correctamente.");
		} else {
			// The failed reply is appended through its toString, so the log shows whatever that
			// method prints.
			logger.error(new StringBuilder("Fallo al realizar la consulta al WS Consulta Stock Pendiente ").append(interconsultaStockResponseWS).toString());
		}
		return interconsultaStockResponseWS;
	}

	public InterconsultaStockWebServiceClientRest getInterconsultaStockWebServiceClientRest() {
		return interconsultaStockWebServiceClientRest;
	}

	public void setInterconsultaStockWebServiceClientRest(InterconsultaStockWebServiceClientRest interconsultaStockWebServiceClient) {
		this.interconsultaStockWebServiceClientRest = interconsultaStockWebServiceClient;
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}
}
