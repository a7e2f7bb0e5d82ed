/*
 * Declares the SOAP contract as a JAX-WS endpoint interface with six operations: anularOperacion,
 * the two medicamento list senders, partial cancellation, confirmation of transactions, and the
 * query for unconfirmed transactions. Each method is document/literal wrapped. Its arguments
 * travel as fields of the class named in @RequestWrapper; AnularOperacion, for example, holds arg0
 * to arg3 in that propOrder. Its result travels in the "return" element of the @ResponseWrapper
 * class, such as AnularOperacionResponse. Every parameter is a boxed or reference type, so any
 * argument arrives as null when its element is absent. DispatcherImpl supplies the behaviour.
 */
package com.brinovik.tcode.webservices;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://webservices.tcode.brinovik.com/", name = "Dispatcher")
@XmlSeeAlso({
    // Listing ObjectFactory adds it, and the types it refers to, to the JAXB context built for
    // this port, alongside the wrapper and parameter classes reached from the method signatures.
    // The list parameters bind MedicamentosDTOTcode and MedicamentosDTOdhSerieTcode, which
    // AbstractMedicamento's @XmlSeeAlso also registers, so its shared fields and snake_case
    // element names (cuit_destino, f_evento, n_remito) apply to both.
    ObjectFactory.class
})
public interface Dispatcher {


    /**
     * 
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg0
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultTcode
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "anularOperacion", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.AnularOperacion")
    @ResponseWrapper(localName = "anularOperacionResponse", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.AnularOperacionResponse")
    public WebServiceResultTcode anularOperacion(
        @WebParam(name = "arg0", targetNamespace = "")
        Long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        Long arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3);

    /**
     * 
     * @param arg0
     * @param arg1
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultTcode
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "sendMedicamentosDHSerie", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.SendMedicamentosDHSerie")
    @ResponseWrapper(localName = "sendMedicamentosDHSerieResponse", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.SendMedicamentosDHSerieResponse")
    public WebServiceResultTcode sendMedicamentosDHSerie(
        @WebParam(name = "arg0", targetNamespace = "")
        List<MedicamentosDTOdhSerieTcode> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param gtin
     * @param numeroOperacionAnmat
     * @param gln
     * @param numeroOperacionTcode
     * @param numeroSerie
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultTcode
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "sendCancelacTransaccParcial", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.SendCancelacTransaccParcial")
    @ResponseWrapper(localName = "sendCancelacTransaccParcialResponse", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.SendCancelacTransaccParcialResponse")
    public WebServiceResultTcode sendCancelacTransaccParcial(
        @WebParam(name = "numero_operacion_tcode", targetNamespace = "")
        Long numeroOperacionTcode,
        @WebParam(name = "numero_operacion_anmat", targetNamespace = "")
        Long numeroOperacionAnmat,
        @WebParam(name = "gtin", targetNamespace = "")
        String gtin,
        @WebParam(name = "numero_serie", targetNamespace = "")
        String numeroSerie,
        @WebParam(name = "gln", targetNamespace = "")
        String gln);

    /**
     * 
     * @param arg0
     * @param arg1
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultTcode
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "sendMedicamentos", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.SendMedicamentos")
    @ResponseWrapper(localName = "sendMedicamentosResponse", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.SendMedicamentosResponse")
    public WebServiceResultTcode sendMedicamentos(
        @WebParam(name = "arg0", targetNamespace = "")
        List<MedicamentosDTOTcode> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * 
     * @param gln
     * @param idTransaccion
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceConfirmResult
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "sendConfirmaTransacc", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.SendConfirmaTransacc")
    @ResponseWrapper(localName = "sendConfirmaTransaccResponse", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.SendConfirmaTransaccResponse")
    public WebServiceConfirmResult sendConfirmaTransacc(
        @WebParam(name = "gln", targetNamespace = "")
        String gln,
        @WebParam(name = "idTransaccion", targetNamespace = "")
        List<String> idTransaccion);

    /**
     * 
     * @param idTransaccionGlobal
     * @param idEstado
     * @param glnAgenteDestino
     * @param glnAgenteOrigen
     * @param glnAgenteInformador
     * @param fechaTransaccionDesde
     * @param fechaTransaccionHasta
     * @param fechaVencimientoHasta
     * @param fechaVencimientoDesde
     * @param nRemito
     * @param fechaOpHasta
     * @param fechaOpDesde
     * @param nFactura
     * @param gln
     * @param idEvento
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultOperacionesNoConfirmadas
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTransaccionesNoConfirmadas", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.GetTransaccionesNoConfirmadas")
    @ResponseWrapper(localName = "getTransaccionesNoConfirmadasResponse", targetNamespace = "http://webservices.tcode.brinovik.com/", className = "com.brinovik.tcode.webservices.GetTransaccionesNoConfirmadasResponse")
    public WebServiceResultOperacionesNoConfirmadas getTransaccionesNoConfirmadas(
        @WebParam(name = "idTransaccionGlobal", targetNamespace = "")
        String idTransaccionGlobal,
        @WebParam(name = "glnAgenteInformador", targetNamespace = "")
        String glnAgenteInformador,
        @WebParam(name = "glnAgenteOrigen", targetNamespace = "")
        String glnAgenteOrigen,
        @WebParam(name = "glnAgenteDestino", targetNamespace = "")
        String glnAgenteDestino,
        @WebParam(name = "idEvento", targetNamespace = "")
        String idEvento,
        @WebParam(name = "fechaOpDesde", targetNamespace = "")
        String fechaOpDesde,
        @WebParam(name = "fechaOpHasta", targetNamespace = "")
        String fechaOpHasta,
        @WebParam(name = "fechaTransaccionDesde", targetNamespace = "")
        String fechaTransaccionDesde,
        @WebParam(name = "fechaTransaccionHasta", targetNamespace = "")
        String fechaTransaccionHasta,
        @WebParam(name = "fechaVencimientoDesde", targetNamespace = "")
        String fechaVencimientoDesde,
        @WebParam(name = "fechaVencimientoHasta", targetNamespace = "")
        String fechaVencimientoHasta,
        @WebParam(name = "nRemito", targetNamespace = "")
        String nRemito,
        @WebParam(name = "nFactura", targetNamespace = "")
        String nFactura,
        @WebParam(name = "idEstado", targetNamespace = "")
        String idEstado,
        @WebParam(name = "gln", targetNamespace = "")
        String gln);

}
