/*
 * Creates the JAX-WS client for the ANMAT service: the constructors pass a WSDL URL and a service
 * name to Service, and getIWebServicePort turns the port QName into a proxy of
 * IWebServicePortType.
 */
package com.melberia.mywebservice.business;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * The ANMAT traceability service. The default WSDL is the local copy the validator also reads,
 * resolved against the directory the process is started from.
 */
@WebServiceClient(name = "IWebService",
                  wsdlLocation = "file:resources/trazaMedWebService.wsdl",
                  targetNamespace = "http://business.mywebservice.melberia.com/")
public class IWebService extends Service {

    public final static URL WSDL_LOCATION;
    public final static QName SERVICE = new QName("http://business.mywebservice.melberia.com/", "IWebService");
    public final static QName IWebServicePort = new QName("http://business.mywebservice.melberia.com/", "IWebServicePort");
    static {
        URL url = null;
        try {
            // The file protocol is built in, so this URL parses; if it failed, WSDL_LOCATION would
            // stay null and only an INFO line would be logged.
            url = new URL("file:resources/trazaMedWebService.wsdl");
        } catch (MalformedURLException e) {
            Logger.getLogger(IWebService.class.getName())
                .log(Level.INFO, "Can not initialize the default wsdl from {0}", "file:resources/trazaMedWebService.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public IWebService(URL wsdlLocation) {
        // Service reads the WSDL at this point, so an unreadable file makes the constructor throw
        // WebServiceException.
        super(wsdlLocation, SERVICE);
    }

    public IWebService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "IWebServicePort")
    public IWebServicePortType getIWebServicePort() {
        // The QName must match a port in the WSDL read at construction, or JAX-WS throws
        // WebServiceException.
        return super.getPort(IWebServicePort, IWebServicePortType.class);
    }

}
