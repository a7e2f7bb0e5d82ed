/*
 * Fetches a comprobante with an HTTP GET through the RestTemplate of AbstractWebServiceClient and
 * returns the body as a plain Object, or null when the call fails.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente;

import com.brinovik.ftpos.web.service.client.impl.AbstractWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;

import org.apache.log4j.Logger;
import org.springframework.web.client.RestClientException;

public class ObtenerComprobanteMonroeWebServiceClientImpl extends AbstractWebServiceClient implements ObtenerComprobanteMonroeWebServiceClient {
    protected final Logger logger = Logger.getLogger(this.getClass());


    public ObtenerComprobanteMonroeWebServiceClientImpl(IBasicLocalSession localSession) {
        super(localSession);
    }

    @Override
    public Object execute(String comprobante, String url) {

        // The URL is joined by plain concatenation, so url must already end with the separator the
        // service expects; for example, base/ and 123 make base/123.
        final String urlServicio = url + comprobante;

        logger.debug("Invocando WS: " + urlServicio);

        Object res = null;
        try {

            res = getRestTemplate().getForObject(urlServicio, Object.class);

            logger.debug(res);
        } catch (RestClientException e) {
            // Only RestClientException is caught here; it is logged with the base url, and res
            // stays null.
            logger.error("Fallo al invocar el WS de FD Monroe con la url - URL utilizada: " + url, e);
        }
        return res;
    }

    protected String getWebServiceMethod() {
        return null;
    }

}
