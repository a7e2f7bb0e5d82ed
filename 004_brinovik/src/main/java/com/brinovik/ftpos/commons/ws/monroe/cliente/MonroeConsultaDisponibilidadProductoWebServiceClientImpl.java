/*
 * Calls the ConsultaDisponibilidadProducto SOAP operation through a JAX-WS service built from a
 * WSDL address, by default the production one. Each query gets a new port and first probes the
 * endpoint with a plain POST; on a 301 it points the port at the Location header. It then sends
 * the DOM element and unmarshals the reply with JAXB into RespuestaConsultaDisponibilidadProducto.
 * Failures of the call or of the JAXB step are printed and turn into a null response.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente;

import com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport.ConsultaDisponibilidadProductoService;
import com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport.IConsultaDisponibilidadProducto;
import com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport.TransformerException_Exception;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.ObjectFactory;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.RespuestaConsultaDisponibilidadProducto;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class MonroeConsultaDisponibilidadProductoWebServiceClientImpl implements MonroeConsultaDisponibilidadProductoWebServiceClient {

    public static final String URL_MONROE = "https://www.monroeamericana.com.ar/servicios/SolicitudPedido?wsdl";
    public static final String URL_MONROE_TEST = "https://web1.monroeamericana.com.ar/serviciostest/SolicitudPedido?wsdl";


    /**
     * Shared by all calls; each query asks it for a new port.
     */
    private final ConsultaDisponibilidadProductoService conexion;
    /**
     * Kept untrimmed, while the URL handed to the service is trimmed.
     */
    private final String wsdlUrl;

    protected final Log logger = LogFactory.getLog(getClass());

    public MonroeConsultaDisponibilidadProductoWebServiceClientImpl()
            throws MalformedURLException {
        this(URL_MONROE); //Por defecto ambiente de Producción
    }

    public MonroeConsultaDisponibilidadProductoWebServiceClientImpl(String wsdlUrl) throws MalformedURLException {
        this.wsdlUrl = wsdlUrl;
        // The WSDL's address, as URL_MONROE and URL_MONROE_TEST give it.
        URL wsdlURL = new URL(wsdlUrl.trim());
        logger.debug("wsdlURL " + wsdlURL);
        // The namespace and local name must match the service element in the WSDL, or the service
        // cannot be built.
        this.conexion = new ConsultaDisponibilidadProductoService(
                wsdlURL, new QName(
                //targetNamespace Definitions
                "http://servicios.monroeamericana.com.ar/",
                //name service
                "ConsultaDisponibilidadProductoService"));
    }


    /**
     * Returns null if the SOAP call throws anything; otherwise it returns what parsearRespuesta
     * gives, which may itself be null.
     */
    protected RespuestaConsultaDisponibilidadProducto enviarMensaje(IConsultaDisponibilidadProducto port, Element mensaje) {
        Element result = null;

        try {
            // The reply is cast to a DOM Element, the form that parsearRespuesta unmarshals.
            result = (Element)port.consultaDisponibilidadProducto(mensaje);
        } catch (TransformerException_Exception e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return MonroeConsultaDisponibilidadProductoWebServiceClientImpl.parsearRespuesta(result);
    }


    public static RespuestaConsultaDisponibilidadProducto parsearRespuesta(Element result) {
        RespuestaConsultaDisponibilidadProducto respuesta = null;

        try {
            // A new JAXBContext is made from the generated ObjectFactory for every reply. Only
            // JAXBException is caught, and it gives null.
            JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // The reply root is expected to unmarshal to a JAXBElement wrapper, whose value is the
            // response object.
            JAXBElement<RespuestaConsultaDisponibilidadProducto> unmarshalledObject = (JAXBElement<RespuestaConsultaDisponibilidadProducto>)unmarshaller.unmarshal(result);
            respuesta = unmarshalledObject.getValue();
            return respuesta;
        } catch (JAXBException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String parseToString(Element xml) {
        // Serializes with the DOM Load and Save serializer of the element's owning document, which
        // must support DOMImplementationLS or the cast fails.
        Document document = xml.getOwnerDocument();
        DOMImplementationLS domImplLS = (DOMImplementationLS) document.getImplementation();
        LSSerializer serializer = domImplLS.createLSSerializer();
        return serializer.writeToString(xml);

    }


	protected String getWebServiceMethod() {
		return "ConsultaDisponibilidadProducto";
	}

	@Override
	public RespuestaConsultaDisponibilidadProducto consultaDisponibilidadProducto(Element mensaje) {
		RespuestaConsultaDisponibilidadProducto response = null;

        // A new port is made on each call, so an endpoint changed by checkRedirect applies only to
        // this call.
        IConsultaDisponibilidadProducto port =  this.conexion.getConsultaDisponibilidadProductoPort();

        BindingProvider bindingProvider = (BindingProvider) port;

        logger.debug("Chequeado redirect consultaDisponibilidadProducto...");
        // Must run before enviarMensaje, so that a redirected endpoint is in place for the SOAP
        // request.
        MonroeConsultaDisponibilidadProductoWebServiceClientImpl.checkRedirect(bindingProvider);

        logger.debug("Enviando mensaje...");

        response = this.enviarMensaje(port, mensaje);
        logger.debug("Respuesta mensaje " + response);

        return response;
	}


    /**
     * Sends a POST with no body to the port's endpoint; getResponseCode() performs the request.
     * Only status 301 changes the port, setting it to the Location header's value. Any other
     * status leaves the port alone, and any exception is only printed, so the SOAP call then goes
     * to the original address.
     */
    private static void checkRedirect(BindingProvider bindingProvider ) {

        HttpURLConnection conn = null;
        try {
            URL    url = new URL((String) bindingProvider.getRequestContext().get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY));

            System.out.println("Checking WS redirect: sending plain POST request to "+url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "text/html; charset='UTF-8'");

            conn.setDoOutput(true);
            if (conn.getResponseCode() == 301) {
                String   redirectToUrl = conn.getHeaderField("location");
                System.out.println("Checking WS redirect: setting new endpoint url, plain POST request was redirected with status "
                        +conn.getResponseCode()+" to "+redirectToUrl);
                bindingProvider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, redirectToUrl);
            }
        }
        catch (Exception  e) {
            System.err.println("Checking WS redirect: failed "+e);
        }
        finally {
            // The connection is released whether the probe succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
