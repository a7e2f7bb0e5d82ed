package com.brinovik.zweb.services;

import com.brinovik.ftweb.ws.model.AbstractAFipWS;
import com.brinovik.ftweb.ws.model.ResultadoWS;

public interface IAutorizarComprobanteWebServiceClient {
    /**
     * Relative path with a trailing slash and no leading one, unlike the "/zws" form used by the
     * ARBA alícuota client.
     */
    public final static String Z_WEB_SERVICES_PATH = "zws/";

    public final static String AUTORIZAR_COMPROBANTE_METHOD = "autorizarComprobante";

    /**
     * Debe Implementar todo el procesamiento distribuido necesario para consumir el WS de la AFIP que realiza los
     * comprobantes.
     * @param audf Objeto que encapsula toda la informaci?n necesaria para realizar el comprobante.
     * @return objeto que encapsula el resultado de la operaci?n
     */
    public ResultadoWS execute(AbstractAFipWS audf);
}
