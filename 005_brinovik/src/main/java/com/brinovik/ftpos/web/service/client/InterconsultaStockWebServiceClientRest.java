package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftweb.ws.model.InterconsultaStockRequestWS;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;

/**
 * Takes and returns the wire models directly, while InterconsultaStockWebServiceClient returns
 * InterconsultaStockResult.
 */
public interface InterconsultaStockWebServiceClientRest {

	/**
	 * Obtiene el stock de uno o mas productos en una o todas las sucursales
	 *
	 * @param interconsultaStockRequestWS
	 * @return
	 */
	InterconsultaStockResponseWS execute(InterconsultaStockRequestWS interconsultaStockRequestWS);

}
