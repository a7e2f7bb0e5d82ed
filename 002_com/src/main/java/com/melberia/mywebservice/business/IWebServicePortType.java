/*
 * Declares the SOAP operations sent by the proxy from IWebService. Each call marshals its
 * arguments, in order, into wrapper elements arg0, arg1 and so on, with no namespace, and binds
 * the reply's return element to the declared result type. Java matches arguments by position only,
 * so each call site must keep every order exactly as declared. No method declares a checked
 * exception, so SOAP faults and transport failures reach callers as JAX-WS runtime exceptions.
 */
package com.melberia.mywebservice.business;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * Port of the ANMAT traceability service (document/literal wrapped). The request and response
 * wrappers are left to the JAX-WS runtime, which builds them from these signatures.
 */
@WebService(targetNamespace = "http://business.mywebservice.melberia.com/", name = "IWebServicePortType")
public interface IWebServicePortType {

    /**
     * Sends a List<MedicamentosDTOFraccion>, each item written with its cantidad after the
     * inherited elements, plus two strings; the reply is a WebServiceResult whose getErrores never
     * returns null.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public WebServiceResult sendMedicamentosFraccion(
        @WebParam(name = "arg0", targetNamespace = "")
        List<MedicamentosDTOFraccion> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * Takes five positional arguments, a Long first and then four strings; swapping two of the
     * strings still compiles but changes which arg element carries each value.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public WebServiceResult sendCancelacTransaccParcial(
        @WebParam(name = "arg0", targetNamespace = "")
        Long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4);

    /**
     * Unlike the other send methods, the list comes last, as arg2, after two strings, and the
     * reply is a WebServiceConfirmResult, which adds idTransacAsociada to the common result
     * fields.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public WebServiceConfirmResult sendConfirmaTransacc(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        List<ConfirmacionTransaccionDTO> arg2);

    /**
     * The list holds plain Long values, each marshalled as its own arg2 element, so an empty list
     * sends no arg2 element at all.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public WebServiceResult sendAlertaTransacc(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        List<Long> arg2);

    /**
     * Takes sixteen arguments, arg0 to arg15, with Long at positions 2, 7, 14 and 15 and strings
     * elsewhere; it shares TransaccionesNoConfirmadasWSResult with getTransaccionesNoConfirmadas,
     * so both replies are read through the same getList and getErrores.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public TransaccionesNoConfirmadasWSResult getEnviosPropiosAlertados(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        Long arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        String arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        Long arg7,
        @WebParam(name = "arg8", targetNamespace = "")
        String arg8,
        @WebParam(name = "arg9", targetNamespace = "")
        String arg9,
        @WebParam(name = "arg10", targetNamespace = "")
        String arg10,
        @WebParam(name = "arg11", targetNamespace = "")
        String arg11,
        @WebParam(name = "arg12", targetNamespace = "")
        String arg12,
        @WebParam(name = "arg13", targetNamespace = "")
        String arg13,
        @WebParam(name = "arg14", targetNamespace = "")
        Long arg14,
        @WebParam(name = "arg15", targetNamespace = "")
        Long arg15);

    /**
     * Takes twenty-one arguments, arg0 to arg20, with Long at positions 2, 7, 16, 19 and 20; a
     * String shifted to another String position still compiles, so each call site must follow this
     * order exactly.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public TransaccionesNoConfirmadasWSResult getTransaccionesNoConfirmadas(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        Long arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        String arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        Long arg7,
        @WebParam(name = "arg8", targetNamespace = "")
        String arg8,
        @WebParam(name = "arg9", targetNamespace = "")
        String arg9,
        @WebParam(name = "arg10", targetNamespace = "")
        String arg10,
        @WebParam(name = "arg11", targetNamespace = "")
        String arg11,
        @WebParam(name = "arg12", targetNamespace = "")
        String arg12,
        @WebParam(name = "arg13", targetNamespace = "")
        String arg13,
        @WebParam(name = "arg14", targetNamespace = "")
        String arg14,
        @WebParam(name = "arg15", targetNamespace = "")
        String arg15,
        @WebParam(name = "arg16", targetNamespace = "")
        Long arg16,
        @WebParam(name = "arg17", targetNamespace = "")
        String arg17,
        @WebParam(name = "arg18", targetNamespace = "")
        String arg18,
        @WebParam(name = "arg19", targetNamespace = "")
        Long arg19,
        @WebParam(name = "arg20", targetNamespace = "")
        Long arg20);

    /**
     * Takes a Long and two strings and replies with a WebServiceResult;
     * sendCancelacTransaccParcial uses the same Long-first layout with two more strings.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public WebServiceResult sendCancelacTransacc(
        @WebParam(name = "arg0", targetNamespace = "")
        Long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * Takes eleven arguments, with Long at positions 5, 9 and 10; ConsultaStockWSResult maps no
     * elements, so JAXB ignores whatever the service returns inside it.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public ConsultaStockWSResult getConsultaStock(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        Long arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        String arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        String arg7,
        @WebParam(name = "arg8", targetNamespace = "")
        String arg8,
        @WebParam(name = "arg9", targetNamespace = "")
        Long arg9,
        @WebParam(name = "arg10", targetNamespace = "")
        Long arg10);

    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public WebServiceResult sendMedicamentos(
        @WebParam(name = "arg0", targetNamespace = "")
        List<MedicamentosDTO> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * Works like sendMedicamentos, but each list item also carries desde_numero_serial and
     * hasta_numero_serial after the inherited elements.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public WebServiceResult sendMedicamentosDHSerie(
        @WebParam(name = "arg0", targetNamespace = "")
        List<MedicamentosDTODHSerie> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2);

    /**
     * Takes ten arguments, with Long at positions 5 to 8; CatalogoGLNResult maps no elements, so
     * the call yields only an empty object.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public CatalogoGLNResult getCatalogoElectronicoByGLN(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        Long arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        Long arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        Long arg7,
        @WebParam(name = "arg8", targetNamespace = "")
        Long arg8,
        @WebParam(name = "arg9", targetNamespace = "")
        String arg9);

    /**
     * Takes eight arguments, with Long at positions 6 and 7; like the GLN query, the reply type
     * maps nothing, so no data reaches Java code.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public CatalogoGTINResult getCatalogoElectronicoByGTIN(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        Long arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        Long arg7);

    /**
     * Takes seventeen arguments, with Long at positions 2, 6, 15 and 16; TransaccionesWSResult
     * maps no elements, so unlike the two queries replying with TransaccionesNoConfirmadasWSResult
     * it gives no transaction list.
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    public TransaccionesWSResult getTransaccionesWS(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        Long arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        Long arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        String arg7,
        @WebParam(name = "arg8", targetNamespace = "")
        String arg8,
        @WebParam(name = "arg9", targetNamespace = "")
        String arg9,
        @WebParam(name = "arg10", targetNamespace = "")
        String arg10,
        @WebParam(name = "arg11", targetNamespace = "")
        String arg11,
        @WebParam(name = "arg12", targetNamespace = "")
        String arg12,
        @WebParam(name = "arg13", targetNamespace = "")
        String arg13,
        @WebParam(name = "arg14", targetNamespace = "")
        String arg14,
        @WebParam(name = "arg15", targetNamespace = "")
        Long arg15,
        @WebParam(name = "arg16", targetNamespace = "")
        Long arg16);

}
