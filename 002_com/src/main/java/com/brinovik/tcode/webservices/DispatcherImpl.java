/*
 * Implements the Dispatcher operations as fixed responders. Each method logs its operation name
 * and prints every argument to standard output. It then builds a new result object from literal
 * values and returns it without reading the arguments. Four operations report resultado true,
 * while sendMedicamentosDHSerie and anularOperacion report false whatever the input. The only
 * shared state is the static logger, so calls are independent and may come in any order or
 * concurrently. Every method wraps the building step in the same try/catch, which prints the stack
 * trace and rethrows inside a RuntimeException.
 */
package com.brinovik.tcode.webservices;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.jws.WebService;

/**
 * endpointInterface makes the runtime take operation names, wrapper classes and element names from
 * Dispatcher's annotations, which is why the methods below carry none. serviceName and portName
 * name the WSDL service and port. wsdlLocation tells the runtime where to read the WSDL instead of
 * generating one.
 */
@WebService(serviceName = "DispatcherImplService", portName = "DispatcherImplPort", targetNamespace = "http://webservices.tcode.brinovik.com/", wsdlLocation = "http://soap-host.example/dispatcher-service/Dispatcher?wsdl", endpointInterface = "com.brinovik.tcode.webservices.Dispatcher")
public class DispatcherImpl
    implements Dispatcher
{

    /**
     * One logger for the class; it records only which operation ran, while argument values go to
     * System.out.
     */
    private final static Logger LOG = Logger.getLogger(DispatcherImpl.class.getName());

    /**
     * 
     * @param numeroOperacionTcode
     * @param numeroOperacionAnmat
     * @param gtin
     * @param numeroSerie
     * @param gln
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultTcode
     */
    public WebServiceResultTcode sendCancelacTransaccParcial(Long numeroOperacionTcode, Long numeroOperacionAnmat, String gtin, String numeroSerie, String gln) {
        LOG.info("Executing operation sendCancelacTransaccParcial");
        // Arguments print one per line in signature order. println writes "null" for an absent
        // element and a Long in decimal, so a call with only gtin set prints null, null, the gtin,
        // null, null.
        System.out.println(numeroOperacionTcode);
        System.out.println(numeroOperacionAnmat);
        System.out.println(gtin);
        System.out.println(numeroSerie);
        System.out.println(gln);
        // Only constructors and setters run inside the try, so the catch is reached only if one of
        // them throws. It prints the trace and rethrows the exception wrapped in an unchecked
        // RuntimeException, which the JAX-WS runtime returns to the caller as a SOAP fault.
        try {
            WebServiceResultTcode _return = new WebServiceResultTcode();
            _return.setCodigoTransaccionAnmat("CodigoTransaccionAnmat-946454087");
            _return.setCodigoTransaccionTcode("CodigoTransaccionTcode-1201366367");
            _return.setErrores("Errores-565438806");
            _return.setResultado(true);
            return _return;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param fechaTransaccionDesde
     * @param fechaTransaccionHasta
     * @param fechaOpHasta
     * @param fechaOpDesde
     * @param idEvento
     * @param fechaVencimientoHasta
     * @param fechaVencimientoDesde
     * @param nRemito
     * @param nFactura
     * @param idTransaccionGlobal
     * @param idEstado
     * @param glnAgenteDestino
     * @param glnAgenteOrigen
     * @param glnAgenteInformador
     * @param gln
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultOperacionesNoConfirmadas
     */
    public WebServiceResultOperacionesNoConfirmadas getTransaccionesNoConfirmadas(String idTransaccionGlobal, String glnAgenteInformador, String glnAgenteOrigen, String glnAgenteDestino, String idEvento, String fechaOpDesde, String fechaOpHasta, String fechaTransaccionDesde, String fechaTransaccionHasta, String fechaVencimientoDesde, String fechaVencimientoHasta, String nRemito, String nFactura, String idEstado, String gln) {
        LOG.info("Executing operation getTransaccionesNoConfirmadas");
        // The fifteen filters print in signature order, which differs from the javadoc @param
        // order above; none of them narrows the result.
        System.out.println(idTransaccionGlobal);
        System.out.println(glnAgenteInformador);
        System.out.println(glnAgenteOrigen);
        System.out.println(glnAgenteDestino);
        System.out.println(idEvento);
        System.out.println(fechaOpDesde);
        System.out.println(fechaOpHasta);
        System.out.println(fechaTransaccionDesde);
        System.out.println(fechaTransaccionHasta);
        System.out.println(fechaVencimientoDesde);
        System.out.println(fechaVencimientoHasta);
        System.out.println(nRemito);
        System.out.println(nFactura);
        System.out.println(idEstado);
        System.out.println(gln);
        try {
            WebServiceResultOperacionesNoConfirmadas _return = new WebServiceResultOperacionesNoConfirmadas();
            _return.setCodigoTransaccionAnmat("CodigoTransaccionAnmat1529637123");
            _return.setCodigoTransaccionTcode("CodigoTransaccionTcode-689136518");
            _return.setErrores("Errores-1475963861");
            _return.setResultado(true);
            // The rows are built in a separate list and copied in through getTransaccion().addAll,
            // since the result's list is reached through its getter rather than a setter. Exactly
            // one TransaccionPlainWS is added, so every call returns a single-row list.
            List<TransaccionPlainWS> _returnTransaccion = new ArrayList<TransaccionPlainWS>();
            TransaccionPlainWS _returnTransaccionVal1 = new TransaccionPlainWS();
            _returnTransaccionVal1.setIdTransaccion("IdTransaccion-546829111");
            _returnTransaccionVal1.setIdTransaccionGlobal("IdTransaccionGlobal-466148668");
            _returnTransaccionVal1.setFEvento("FEvento1296341123");
            _returnTransaccionVal1.setFTransaccion("FTransaccion-1366161026");
            _returnTransaccionVal1.setGtin("Gtin-750863188");
            _returnTransaccionVal1.setLote("Lote-858273736");
            _returnTransaccionVal1.setNumeroSerial("NumeroSerial1462488188");
            _returnTransaccionVal1.setNombre("Nombre-1695775214");
            // The L suffix is required because the literal's magnitude exceeds Integer.MAX_VALUE
            // (2147483647); without it the line does not compile. idDetalleEvento and idEstado are
            // the only long values set on the row.
            _returnTransaccionVal1.setIdDetalleEvento(-9031947302111171336L);
            _returnTransaccionVal1.setDEvento("DEvento616786261");
            _returnTransaccionVal1.setIdEstado(6504506130773609530L);
            _returnTransaccionVal1.setGlnOrigen("GlnOrigen-1739842112");
            _returnTransaccionVal1.setRazonSocialOrigen("RazonSocialOrigen-1984159255");
            _returnTransaccionVal1.setGlnDestino("GlnDestino-1881687016");
            _returnTransaccionVal1.setRazonSocialDestino("RazonSocialDestino892307170");
            _returnTransaccionVal1.setNRemito("NRemito1490680412");
            _returnTransaccionVal1.setNFactura("NFactura1466628625");
            _returnTransaccionVal1.setVencimiento("Vencimiento-461306434");
            _returnTransaccion.add(_returnTransaccionVal1);
            _return.getTransaccion().addAll(_returnTransaccion);
            return _return;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param gln
     * @param idTransaccion
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceConfirmResult
     */
    public WebServiceConfirmResult sendConfirmaTransacc(String gln, List<String> idTransaccion) {
        LOG.info("Executing operation sendConfirmaTransacc");
        System.out.println(gln);
        // The list prints on one line through its toString, so an ArrayList holding T1 and T2
        // prints [T1, T2], and a null list prints null.
        System.out.println(idTransaccion);
        try {
            WebServiceConfirmResult _return = new WebServiceConfirmResult();
            _return.setCodigoTransaccion("CodigoTransaccion727419753");
            // Here errores is a list of WebServiceError entries, each set through setCError and
            // setDError and added through getErrores().addAll. In WebServiceResultTcode, errores
            // is a single String instead. This response carries exactly one entry alongside
            // resultado true.
            List<WebServiceError> _returnErrores = new ArrayList<WebServiceError>();
            WebServiceError _returnErroresVal1 = new WebServiceError();
            _returnErroresVal1.setCError("CError-711159975");
            _returnErroresVal1.setDError("DError210743365");
            _returnErrores.add(_returnErroresVal1);
            _return.getErrores().addAll(_returnErrores);
            _return.setResultado(true);
            _return.setIdTransacAsociada("IdTransacAsociada-1711012731");
            return _return;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param arg0
     * @param arg1
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultTcode
     */
    public WebServiceResultTcode sendMedicamentosDHSerie(List<MedicamentosDTOdhSerieTcode> arg0, String arg1) {
        LOG.info("Executing operation sendMedicamentosDHSerie");
        // The whole request list prints on one line, so each element's own toString decides what
        // appears.
        System.out.println(arg0);
        System.out.println(arg1);
        try {
            WebServiceResultTcode _return = new WebServiceResultTcode();
            _return.setCodigoTransaccionAnmat("CodigoTransaccionAnmat-707143937");
            _return.setCodigoTransaccionTcode("CodigoTransaccionTcode-2031772279");
            _return.setErrores("Errores411337265");
            // resultado false is returned on every call, so a caller that checks only this flag
            // treats each DH serie submission as failed.
            _return.setResultado(false);
            return _return;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param arg0
     * @param arg1
     * @param arg2
     * @param arg3
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultTcode
     */
    public WebServiceResultTcode anularOperacion(Long arg0, Long arg1, String arg2, String arg3) {
        LOG.info("Executing operation anularOperacion");
        System.out.println(arg0);
        System.out.println(arg1);
        System.out.println(arg2);
        System.out.println(arg3);
        try {
            WebServiceResultTcode _return = new WebServiceResultTcode();
            _return.setCodigoTransaccionAnmat("CodigoTransaccionAnmat294212990");
            _return.setCodigoTransaccionTcode("CodigoTransaccionTcode134754182");
            _return.setErrores("Errores-1009304721");
            // As in sendMedicamentosDHSerie, resultado is always false here, regardless of the
            // four arguments.
            _return.setResultado(false);
            return _return;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param arg0
     * @param arg1
     * @return
     *     returns com.brinovik.tcode.webservices.WebServiceResultTcode
     */
    public WebServiceResultTcode sendMedicamentos(List<MedicamentosDTOTcode> arg0, String arg1) {
        LOG.info("Executing operation sendMedicamentos");
        System.out.println(arg0);
        System.out.println(arg1);
        try {
            WebServiceResultTcode _return = new WebServiceResultTcode();
            _return.setCodigoTransaccionAnmat("CodigoTransaccionAnmat-305527706");
            _return.setCodigoTransaccionTcode("CodigoTransaccionTcode203579638");
            _return.setErrores("Errores360032477");
            // This method matches sendMedicamentosDHSerie in shape but takes MedicamentosDTOTcode
            // elements and reports resultado true.
            _return.setResultado(true);
            return _return;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

}
