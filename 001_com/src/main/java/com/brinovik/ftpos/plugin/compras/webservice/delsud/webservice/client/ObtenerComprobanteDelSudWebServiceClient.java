/*
 * Contract for fetching one voucher by its number from the remote service, given the endpoint URL
 * and the credentials on each call.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.client;

import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.request.PeticionFacturasPorNumeroComprobante;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result.ComprobanteDelSudResultWS;

public interface ObtenerComprobanteDelSudWebServiceClient {

	ComprobanteDelSudResultWS execute(PeticionFacturasPorNumeroComprobante peticion, String wsUrl, String usuario, String clave);

}
