package com.brinovik.ftpos.commons.ws;

import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;

/**
 * Ports from this service send requests using the protocol of the WSDL location. Host, port and
 * path still come from the endpoint the WSDL declares.
 */
public abstract class HttpsHttpService extends Service {

    protected HttpsHttpService(URL wsdlDocumentLocation, QName serviceName) {
        super(wsdlDocumentLocation, serviceName);
    }

    @Override
    public <T> T getPort(QName portName, Class<T> serviceEndpointInterface) {
        T servicePort = super.getPort(portName, serviceEndpointInterface);

        // Establezco el protocolo que se va a utilizar
        BindingProvider bindingProvider = (BindingProvider) servicePort;
        applyAppropriateProtocol(bindingProvider);
        return servicePort;
    }

    @Override
    public <T> T getPort(QName portName, Class<T> serviceEndpointInterface, WebServiceFeature... features) {
        T servicePort = super.getPort(portName, serviceEndpointInterface,
            features);

        // Establezco el protocolo que se va a utilizar
        BindingProvider bindingProvider = (BindingProvider) servicePort;
        applyAppropriateProtocol(bindingProvider);
        return servicePort;
    }

    /**
     * The endpoint must contain "://". Otherwise split yields one element and indexing [1] throws.
     */
    private void applyAppropriateProtocol(BindingProvider bindingProvider) {
        Map<String, Object> rqContext = bindingProvider.getRequestContext();

        // La url viene con el protocolo desde el WSDL
        String wsdlUrl = (String) rqContext
            .get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);

        // Remuevo el protocolo incluyendo los ://
        String wsdlUrlWithoutProtocol = wsdlUrl.split("://")[1];

        // Obtengo el protocolo configurado para ser utilizado y lo formateo
        String protocolUsed = this.getWSDLDocumentLocation().getProtocol();
        String protocolWithUrl = protocolUsed + "://" + wsdlUrlWithoutProtocol;

        rqContext
            .put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, protocolWithUrl);	}    
}
