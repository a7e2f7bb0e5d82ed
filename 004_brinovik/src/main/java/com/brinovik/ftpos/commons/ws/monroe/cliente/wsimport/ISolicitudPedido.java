/*
 * Declares the SOAP order-request operation in wsmasa with bare parameter style: one untyped
 * Object is the whole body and the untyped result is the whole RespuestaSolicitudPedido element.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "wsmasa", name = "ISolicitudPedido")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface ISolicitudPedido {

    @WebResult(name = "RespuestaSolicitudPedido", targetNamespace = "wsmasa", partName = "RespuestaSolicitudPedido")
    @WebMethod(operationName = "SolicitudPedido")
    public java.lang.Object solicitudPedido(
        @WebParam(partName = "SolicitudPedido", name = "SolicitudPedido", targetNamespace = "wsmasa")
        java.lang.Object solicitudPedido
    ) throws TransformerException_Exception;
}
