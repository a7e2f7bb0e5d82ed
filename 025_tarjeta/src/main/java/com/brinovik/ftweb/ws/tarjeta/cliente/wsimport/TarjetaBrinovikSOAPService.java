/*
 * JAX-WS client for the ValidarTarjeta service. A static block resolves the default WSDL URL once.
 * Both getPort overrides call the superclass and then rewrite the proxy's endpoint address so its
 * scheme matches the scheme of the WSDL location. For example, a WSDL read over https makes calls
 * go over https even if the WSDL lists an http address. Callers get proxies through
 * getValidarTarjetaPort.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente.wsimport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "TarjetaBrinovikSOAPService", targetNamespace = "validartarjetans", wsdlLocation = "http://localhost:8080/ftweb/tarjetaws/ValidarTarjeta?wsdl")
public class TarjetaBrinovikSOAPService
    extends Service
{

    /**
     * Stays null if the URL could not be built, and the default constructor then passes null as
     * the WSDL location.
     */
    private final static URL TARJETAZETTISOAPSERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService.class.getResource(".");
            // The spec is an absolute URL, so the base from getResource is ignored, even when it
            // is null.
            url = new URL(baseUrl, "http://localhost:8080/ftweb/tarjetaws/ValidarTarjeta?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'http://localhost:8080/ftweb/tarjetaws/ValidarTarjeta?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        TARJETAZETTISOAPSERVICE_WSDL_LOCATION = url;
    }

    public TarjetaBrinovikSOAPService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the statically resolved WSDL location and the service QName.
     */
    public TarjetaBrinovikSOAPService() {
        super(TARJETAZETTISOAPSERVICE_WSDL_LOCATION, new QName("validartarjetans", "TarjetaBrinovikSOAPService"));
    }

    /**
     * 
     * @return
     *     returns ValidarTarjeta
     */
    @WebEndpoint(name = "ValidarTarjetaPort")
    public ValidarTarjeta getValidarTarjetaPort() {
        return getPort(new QName("validartarjetans", "ValidarTarjetaPort"), ValidarTarjeta.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ValidarTarjeta
     */
    @WebEndpoint(name = "ValidarTarjetaPort")
    public ValidarTarjeta getValidarTarjetaPort(WebServiceFeature... features) {
        return getPort(new QName("validartarjetans", "ValidarTarjetaPort"), ValidarTarjeta.class, features);
    }
    
    @Override
	public <T> T getPort(QName portName, Class<T> serviceEndpointInterface) {
		T servicePort = super.getPort(portName, serviceEndpointInterface);
		BindingProvider bindingProvider = ((BindingProvider) servicePort);
		// JAX-WS proxies implement BindingProvider, so the cast gives access to the request
		// context the endpoint address lives in.
		applyAppropriateProtocol(bindingProvider);
		return servicePort;
	}

	
	@Override
	public <T> T getPort(QName portName, Class<T> serviceEndpointInterface,
			WebServiceFeature... features) {
		T servicePort = super.getPort(portName, serviceEndpointInterface,
				features);
		BindingProvider bindingProvider = ((BindingProvider) servicePort);
		applyAppropriateProtocol(bindingProvider);
		return servicePort;
	}
	
	
	
	
	// Rewrites the endpoint address so it uses the same protocol as the WSDL document location
	private void applyAppropriateProtocol(BindingProvider bindingProvider) {
		// Changes to this map apply only to this proxy's later calls.
		Map<String, Object> rqContext = bindingProvider.getRequestContext();
		String wsdlUrl = (String) rqContext
				.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
		String wsdlUrlWithoutProtocol = wsdlUrl.split("://")[1];
		String protocolUsed = getWSDLDocumentLocation().getProtocol();
		String protocolWithUrl = protocolUsed + "://" + wsdlUrlWithoutProtocol;
		rqContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
				protocolWithUrl);
	}

}
