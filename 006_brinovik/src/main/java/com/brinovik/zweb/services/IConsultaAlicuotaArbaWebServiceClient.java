package com.brinovik.zweb.services;

import com.brinovik.ftweb.ws.model.consultaArbaBrinovik.AlicuotaArbaWS;
import com.brinovik.ftweb.ws.model.consultaArbaBrinovik.ConsultaAlicuotaArbaWS;

public interface IConsultaAlicuotaArbaWebServiceClient {
    /**
     * Both constants carry a leading slash, so plain concatenation gives
     * "/zws/consultaAlicuotaArba" with exactly one separator between them.
     */
    final static String Z_WEB_SERVCES_PATH = "/zws";

    final static String CONSULTA_ALICUOTA_METHOD = "/consultaAlicuotaArba";

    /**
     * Permite obtener el valor de la alicuota que aplica a un CUIT.
     * @param ws datos de la consulta.
     * @return objeto AlicuotaArbaWS con el resultado de la consulta.
     */
    public AlicuotaArbaWS execute(ConsultaAlicuotaArbaWS ws);
}
