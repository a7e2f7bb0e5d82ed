package com.brinovik.zweb.services;

import com.brinovik.ftweb.ws.model.AbstractAFipWS;
import com.brinovik.ftweb.ws.model.ResultadoWS;

public interface ISiguienteNumeroComprobanteWebServiceClient {
    /**
     * Same value as in the comprobante authorization client; the trailing slash means appending
     * the method name gives "zws/siguienteNumero".
     */
    public final static String Z_WEB_SERVICES_PATH = "zws/";

    public final static String SIGUIENTE_NUMERO_COMPROBANTE_METHOD = "siguienteNumero";

    /**
     * Debe Implementar todo el procesamiento distribuido necesario para consumir el WS de la AFIP que devuelve la
     * siguiente numeración de comprobante.
     * @param audf Objeto que encapsula toda la informaci?n necesaria para realizar el comprobante.
     * @return objeto que encapsula el resultado de la operaci?n
     */
    public ResultadoWS execute(AbstractAFipWS audf);
}
