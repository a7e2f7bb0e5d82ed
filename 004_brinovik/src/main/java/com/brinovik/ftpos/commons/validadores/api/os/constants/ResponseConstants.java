/*
 * Holds the error code, the Spanish message texts and the key names used for API response fields.
 */
package com.brinovik.ftpos.commons.validadores.api.os.constants;

public class ResponseConstants {

    /**
     * PrescriptionsService uses this as the response code when an error body cannot be parsed.
     */
    public static final String ERROR_CODE = "1";

    public static final String TIMEOUT_MESSAGE = "Tiempo de espera agotado";
    public static final String UNKNOWN_ERROR_MESSAGE = "Ocurrió un error desconocido";

    public static final String RESPONSE_CODE_KEY = "responseCode";
    public static final String RESPONSE_DETAIL_KEY = "responseDetail";
    public static final String RESPONSE_MESSAGE_KEY = "responseMessage";
}
