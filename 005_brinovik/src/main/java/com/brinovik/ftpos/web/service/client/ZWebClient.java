package com.brinovik.ftpos.web.service.client;

import java.util.Map;

/**
 * All parameters are strings, and the result is an untyped Object that the caller must cast.
 */
public interface ZWebClient {

    /**
     *  llama un método de ZWeb
     * @param metodo
     * @param parametros
     * @return
     */
    Object callMethod(final String metodo, final Map<String, String> parametros);

}
