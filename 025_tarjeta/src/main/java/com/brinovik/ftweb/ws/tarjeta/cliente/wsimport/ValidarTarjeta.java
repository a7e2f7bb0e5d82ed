/*
 * Service endpoint interface of the ValidarTarjeta port in the validartarjetans namespace. A
 * validar call wraps the message in Validar, sends it with SOAP action urn:validar, and unwraps
 * the ValidarResponse. Because the parameter is INOUT, the reply message replaces the value in the
 * caller's Holder, so the holder must be kept to read the answer.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente.wsimport;

import com.brinovik.ft.adesfa.Mensaje;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Listing ObjectFactory makes JAXB register its element declarations with the proxy.
 */
@WebService(name = "ValidarTarjeta", targetNamespace = "validartarjetans")
@XmlSeeAlso({
    ObjectFactory.class
})
public interface ValidarTarjeta {


    /**
     * 
     * @param mensajeADESFA
     */
    @WebMethod(action = "urn:validar")
    @RequestWrapper(localName = "validar", targetNamespace = "validartarjetans", className = "com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.Validar")
    @ResponseWrapper(localName = "validarResponse", targetNamespace = "validartarjetans", className = "com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.ValidarResponse")
    public void validar(
 @WebParam(name = "MensajeADESFA", targetNamespace = "validartarjetans", mode = WebParam.Mode.INOUT)
        Holder<Mensaje> mensajeADESFA);

}
