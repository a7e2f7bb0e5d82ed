/*
 * Builds the JAX-WS client for the product-availability port. Both constructors hand a WSDL
 * location and a service QName to HttpsHttpService, and the two getters ask that superclass for a
 * proxy typed as IConsultaDisponibilidadProducto under the port QName. The no-argument constructor
 * passes the static location, which the static block sets to null.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport;

import com.brinovik.ftpos.commons.ws.HttpsHttpService;

import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ConsultaDisponibilidadProductoService", 
                  targetNamespace = "http://servicios.monroeamericana.com.ar/", 
                  wsdlLocation = "wsdl/*")
public class ConsultaDisponibilidadProductoService extends HttpsHttpService {

 
	/**
	 * Set once in the static block and read only by the no-argument constructor.
	 */
	private final static URL CONSULTADISPONIBILIDADPRODUCTOSERVICE_WSDL_LOCATION;
	
	private static final Logger logger = Logger.getLogger(ConsultaDisponibilidadProductoService.class.getName());

	static {
		// No WSDL location is resolved for this service
		URL url = null;
		// Assigned through a local so the final static field is set exactly once in the
		// initializer.
		CONSULTADISPONIBILIDADPRODUCTOSERVICE_WSDL_LOCATION = url;
	}

    /**
     * Lets the caller supply both the WSDL location and the service name instead of the defaults
     * below.
     */
    public ConsultaDisponibilidadProductoService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ConsultaDisponibilidadProductoService() {
        super(CONSULTADISPONIBILIDADPRODUCTOSERVICE_WSDL_LOCATION, new QName("http://servicios.monroeamericana.com.ar/", "ConsultaDisponibilidadProductoService"));
    }
        
    /**
     *
     * @return
     *     returns IConsultaDisponibilidadProducto
     */
    @WebEndpoint(name = "ConsultaDisponibilidadProductoPort")
    public IConsultaDisponibilidadProducto getConsultaDisponibilidadProductoPort() {
        // The namespace here is the service's, while the port interface declares its operations
        // under wsmasa.
        return super.getPort(new QName("http://servicios.monroeamericana.com.ar/", "ConsultaDisponibilidadProductoPort"), IConsultaDisponibilidadProducto.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IConsultaDisponibilidadProducto
     */
    @WebEndpoint(name = "ConsultaDisponibilidadProductoPort")
    public IConsultaDisponibilidadProducto getConsultaDisponibilidadProductoPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://servicios.monroeamericana.com.ar/", "ConsultaDisponibilidadProductoPort"), IConsultaDisponibilidadProducto.class, features);
    }

}
