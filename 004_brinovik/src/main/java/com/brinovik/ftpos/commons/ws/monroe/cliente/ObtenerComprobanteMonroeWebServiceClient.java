/*
 * Contract for fetching a comprobante's data from a service at a given URL.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente;

public interface ObtenerComprobanteMonroeWebServiceClient {

    public Object execute(String comprobante, String url);
}
