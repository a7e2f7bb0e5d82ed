/*
 * Builds the JAX-WS client for the order-request port in the same way as the availability service:
 * constructors pass a WSDL location and service QName to HttpsHttpService, and the getters ask it
 * for an ISolicitudPedido proxy. Here the static block tries to resolve the WSDL path relative to
 * this class's package.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport;

import com.brinovik.ftpos.commons.ws.HttpsHttpService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SolicitudPedidoService", 
                  targetNamespace = "http://servicios.monroeamericana.com.ar/", 
                  wsdlLocation = "wsdl/*")
public class SolicitudPedidoService extends HttpsHttpService {

    private final static URL SOLICITUDPEDIDOSERVICE_WSDL_LOCATION;
    
    private static final Logger logger = Logger.getLogger(SolicitudPedidoService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            // Resolves the directory of this class's package on the class path; getResource
            // returns null if it cannot be found.
            baseUrl = SolicitudPedidoService.class.getResource(".");
            // With a null base, the relative spec has no protocol, so the URL constructor throws
            // MalformedURLException.
            url = new URL(baseUrl, "wsdl/*");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'wsdl/*', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Stays null whenever the URL could not be built, and the no-argument constructor then
        // passes null on.
        SOLICITUDPEDIDOSERVICE_WSDL_LOCATION = url;
    }

    public SolicitudPedidoService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SolicitudPedidoService() {
        super(SOLICITUDPEDIDOSERVICE_WSDL_LOCATION, new QName("http://servicios.monroeamericana.com.ar/", "SolicitudPedidoService"));
    }
        
    /**
     *
     * @return
     *     returns ISolicitudPedido
     */
    @WebEndpoint(name = "SolicitudPedidoPort")
    public ISolicitudPedido getSolicitudPedidoPort() {
        return super.getPort(new QName("http://servicios.monroeamericana.com.ar/", "SolicitudPedidoPort"), ISolicitudPedido.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ISolicitudPedido
     */
    @WebEndpoint(name = "SolicitudPedidoPort")
    public ISolicitudPedido getSolicitudPedidoPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://servicios.monroeamericana.com.ar/", "SolicitudPedidoPort"), ISolicitudPedido.class, features);
    }

}
