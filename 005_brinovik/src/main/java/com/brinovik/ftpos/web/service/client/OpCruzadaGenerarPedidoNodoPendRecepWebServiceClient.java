/*
 * Sends a pending-reception order in one call and returns the result of that request.
 */
package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftweb.ws.model.pedidoPendiente.PedidoPendienteDeRecepcionWS;
import com.brinovik.ftweb.ws.model.pedidoPendiente.ResultadoPedidoPendienteWS;

public interface OpCruzadaGenerarPedidoNodoPendRecepWebServiceClient {

	ResultadoPedidoPendienteWS execute(PedidoPendienteDeRecepcionWS pedido);

}
