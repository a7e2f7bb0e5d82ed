package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftweb.ws.model.operacionintersucursal.impl.OperacionIntersucursalWSRequest;
import com.brinovik.ftweb.ws.model.operacionintersucursal.impl.OperacionIntersucursalWSResponse;

/**
 * The shown implementation returns null instead of throwing when the REST call fails, so callers
 * must check the result.
 */
@Deprecated
public interface OpCruzadaEmitirValorNoCreadoWebServiceClient {

	/**
	 * Retorna un OperacionIntersucursalWSResponse con la respuesta del Webservice que Genera Transferencia o Presupuesto
	 * 
	 * @param bean
	 * @return OperacionIntersucursalWSResponse
	 */
	@Deprecated
	public OperacionIntersucursalWSResponse execute(OperacionIntersucursalWSRequest bean);
	
}
