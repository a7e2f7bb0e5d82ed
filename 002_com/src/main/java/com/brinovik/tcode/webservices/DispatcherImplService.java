/*
 * Client-side service class for the DispatcherImplService WSDL service. It fixes a default WSDL
 * location and the qualified names of the service and its port, and passes them to
 * HttpsHttpService through its constructors. Its port methods hand back Dispatcher proxies for
 * DispatcherImplPort.
 */
package com.brinovik.tcode.webservices;

import com.brinovik.ftpos.commons.ws.HttpsHttpService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "DispatcherImplService", 
                 wsdlLocation = "file:resources/demo-tcode.wsdl",
                  targetNamespace = "http://webservices.tcode.brinovik.com/") 
public class DispatcherImplService extends HttpsHttpService {

	/**
	 * Set once, in the static block below. It stays null if the URL could not be built, and the
	 * no-argument constructor passes it on as is.
	 */
	public final static URL WSDL_LOCATION;
	public final static QName SERVICE = new QName("http://webservices.tcode.brinovik.com/", "DispatcherImplService");
	public final static QName DispatcherImplPort = new QName("http://webservices.tcode.brinovik.com/", "DispatcherImplPort");
	static {
		URL url = null;
		try {
			url = new URL("file:resources/demo-tcode.wsdl");
		} catch (MalformedURLException e) {
			// On failure only an INFO record is logged and the class still loads, with url left
			// null.
			Logger.getLogger(DispatcherImplService.class.getName())
					.log(Level.INFO, 
							"Can not initialize the default wsdl from {0}", "wsdl file");
		}
		WSDL_LOCATION = url;
	}

	/**
	 * Keeps the default service name but lets the caller point at another WSDL document.
	 */
	public DispatcherImplService(URL wsdlLocation) {
		super(wsdlLocation, SERVICE);
	}

	public DispatcherImplService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public DispatcherImplService() {
		super(WSDL_LOCATION, SERVICE);
	}

	/**
	 * 
	 * @return returns Dispatcher
	 */
	@WebEndpoint(name = "DispatcherImplPort")
	public Dispatcher getDispatcherImplPort() {
		// Delegates to the superclass getPort, with the port name and the Dispatcher interface as
		// the proxy type.
		return super.getPort(DispatcherImplPort, Dispatcher.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
	 *            on the proxy. Supported features not in the
	 *            <code>features</code> parameter will have their default values.
	 * @return returns Dispatcher
	 */
	@WebEndpoint(name = "DispatcherImplPort")
	public Dispatcher getDispatcherImplPort(WebServiceFeature... features) {
		return super.getPort(DispatcherImplPort, Dispatcher.class, features);
	}

}
