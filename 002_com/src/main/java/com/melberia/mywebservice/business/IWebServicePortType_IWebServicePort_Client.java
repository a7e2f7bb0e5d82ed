/*
 * Runs a command-line client that calls the remote IWebService operations one after another and
 * prints what each returns. It first settles on a WSDL location: the default
 * IWebService.WSDL_LOCATION, or the first program argument read as a local file path or as a URL.
 * That location and SERVICE_NAME build the service object, and one port object taken from it
 * carries all thirteen calls. Each call sits in its own brace block that fills fixed literal
 * arguments, invokes the port and prints the result. An exception from any call leaves main, so
 * the calls after it and the final System.exit(0) never run.
 */
package com.melberia.mywebservice.business;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Sample client that calls every operation of the IWebService port once with placeholder values.
 */
public final class IWebServicePortType_IWebServicePort_Client {

    /**
     * Qualified service name (namespace plus local part) handed to the IWebService constructor
     * with the chosen WSDL URL; both strings must be exactly what the WSDL declares, since a
     * change here changes which service is looked up.
     */
    private static final QName SERVICE_NAME = new QName("http://business.mywebservice.melberia.com/", "IWebService");

    /**
     * Private so the class cannot be instantiated; the only entry point is the static main method.
     */
    private IWebServicePortType_IWebServicePort_Client() {
    }

    /**
     * Takes at most one meaningful argument, args[0], the WSDL location; any further arguments are
     * ignored. Declared to throw Exception, so a failing remote call ends the program with a stack
     * trace instead of being handled here.
     */
    public static void main(String args[]) throws Exception {
        // Default location, kept whenever no usable argument is given or the argument cannot be
        // turned into a URL.
        URL wsdlURL = IWebService.WSDL_LOCATION;
        // A missing, null or empty first argument skips the override entirely, so running with ""
        // behaves like running with no arguments.
        if (args.length > 0 && args[0] != null && !"".equals(args[0])) { 
            // Checks the local file system first, so an argument that names an existing file is
            // always read as a file even if it would also parse as a URL.
            File wsdlFile = new File(args[0]);
            try {
                if (wsdlFile.exists()) {
                    // Going through toURI before toURL yields a proper file: URL with characters
                    // such as spaces percent-encoded, which a plain string concatenation would not
                    // give.
                    wsdlURL = wsdlFile.toURI().toURL();
                } else {
                    wsdlURL = new URL(args[0]);
                }
            } catch (MalformedURLException e) {
              // The exception is printed and swallowed; because the failed assignment never
              // happened, wsdlURL still holds the default location and the program goes on with
              // it.
              e.printStackTrace();
            }
        }
      
        // Builds the service from the resolved WSDL URL and SERVICE_NAME; every call below depends
        // on this single object.
        IWebService ss = new IWebService(wsdlURL, SERVICE_NAME);
        // One port object is reused for all thirteen calls below, which run strictly in sequence
        // on the main thread.
        IWebServicePortType port = ss.getIWebServicePort();  
        
        {
        // Each operation is wrapped in its own brace block so its local variables go out of scope
        // before the next block; the println marks which call is in progress if a later one
        // throws.
        System.out.println("Invoking sendMedicamentosFraccion...");
        // The operation takes a list, here holding exactly one element, followed by two String
        // arguments.
        java.util.List<com.melberia.mywebservice.business.MedicamentosDTOFraccion> _sendMedicamentosFraccion_arg0 = new java.util.ArrayList<com.melberia.mywebservice.business.MedicamentosDTOFraccion>();
        // Every field of the single element is set to a fixed literal that starts with the field's
        // own name, so the request is easy to recognise in server logs or traffic dumps.
        com.melberia.mywebservice.business.MedicamentosDTOFraccion _sendMedicamentosFraccion_arg0Val1 = new com.melberia.mywebservice.business.MedicamentosDTOFraccion();
        _sendMedicamentosFraccion_arg0Val1.setApellido("Apellido824000298");
        _sendMedicamentosFraccion_arg0Val1.setCantidad("Cantidad-174837620");
        _sendMedicamentosFraccion_arg0Val1.setCuitDestino("CuitDestino814821808");
        _sendMedicamentosFraccion_arg0Val1.setCuitOrigen("CuitOrigen347815916");
        _sendMedicamentosFraccion_arg0Val1.setDepto("Depto-1068206645");
        _sendMedicamentosFraccion_arg0Val1.setDireccion("Direccion-1695109232");
        _sendMedicamentosFraccion_arg0Val1.setFEvento("FEvento164204894");
        _sendMedicamentosFraccion_arg0Val1.setFechaNacimiento("FechaNacimiento-1745723659");
        _sendMedicamentosFraccion_arg0Val1.setGlnDestino("GlnDestino1546564358");
        _sendMedicamentosFraccion_arg0Val1.setGlnOrigen("GlnOrigen1045000493");
        _sendMedicamentosFraccion_arg0Val1.setGtin("Gtin-913374433");
        _sendMedicamentosFraccion_arg0Val1.setHEvento("HEvento367870073");
        _sendMedicamentosFraccion_arg0Val1.setIdEvento("IdEvento-35446338");
        // IdMotivoDevolucion is the only field of this element set with a long value; all other
        // setters here take Strings.
        _sendMedicamentosFraccion_arg0Val1.setIdMotivoDevolucion(-4382290023715930749L);
        _sendMedicamentosFraccion_arg0Val1.setIdObraSocial("IdObraSocial-1107917152");
        _sendMedicamentosFraccion_arg0Val1.setLocalidad("Localidad-1412688539");
        _sendMedicamentosFraccion_arg0Val1.setLote("Lote978641532");
        _sendMedicamentosFraccion_arg0Val1.setNDocumento("NDocumento-1589237772");
        _sendMedicamentosFraccion_arg0Val1.setNFactura("NFactura-1894782682");
        _sendMedicamentosFraccion_arg0Val1.setNPostal("NPostal802774175");
        _sendMedicamentosFraccion_arg0Val1.setNRemito("NRemito-1383048621");
        _sendMedicamentosFraccion_arg0Val1.setNombres("Nombres-1636325383");
        _sendMedicamentosFraccion_arg0Val1.setNroAsociado("NroAsociado745812813");
        _sendMedicamentosFraccion_arg0Val1.setNumero("Numero302160420");
        _sendMedicamentosFraccion_arg0Val1.setNumeroSerial("NumeroSerial681238004");
        _sendMedicamentosFraccion_arg0Val1.setOtroMotivoDevolucion("OtroMotivoDevolucion-1137475912");
        _sendMedicamentosFraccion_arg0Val1.setPiso("Piso1231465749");
        _sendMedicamentosFraccion_arg0Val1.setProvincia("Provincia-334772246");
        _sendMedicamentosFraccion_arg0Val1.setSexo("Sexo247489193");
        _sendMedicamentosFraccion_arg0Val1.setTelefono("Telefono-1736688963");
        _sendMedicamentosFraccion_arg0Val1.setTipoDocumento("TipoDocumento183722923");
        _sendMedicamentosFraccion_arg0Val1.setVencimiento("Vencimiento745293954");
        // The element is added only after all its setters ran, so the list holds a fully populated
        // object when it is sent.
        _sendMedicamentosFraccion_arg0.add(_sendMedicamentosFraccion_arg0Val1);
        // The two String arguments that follow the list are passed positionally; their order in
        // the call on the next lines must match the port method's parameter order.
        java.lang.String _sendMedicamentosFraccion_arg1 = "_sendMedicamentosFraccion_arg11896978081";
        java.lang.String _sendMedicamentosFraccion_arg2 = "_sendMedicamentosFraccion_arg2-1856470535";
        // String concatenation on the next line prints the result through its toString, or the
        // text "null" if the port returns null.
        com.melberia.mywebservice.business.WebServiceResult _sendMedicamentosFraccion__return = port.sendMedicamentosFraccion(_sendMedicamentosFraccion_arg0, _sendMedicamentosFraccion_arg1, _sendMedicamentosFraccion_arg2);
        System.out.println("sendMedicamentosFraccion.result=" + _sendMedicamentosFraccion__return);


        }
        {
        System.out.println("Invoking sendCancelacTransaccParcial...");
        // The long literal is autoboxed into the java.lang.Long first parameter.
        java.lang.Long _sendCancelacTransaccParcial_arg0 = 4649690767769152194L;
        java.lang.String _sendCancelacTransaccParcial_arg1 = "_sendCancelacTransaccParcial_arg1650249660";
        java.lang.String _sendCancelacTransaccParcial_arg2 = "_sendCancelacTransaccParcial_arg2-2056308724";
        java.lang.String _sendCancelacTransaccParcial_arg3 = "_sendCancelacTransaccParcial_arg3-277068968";
        java.lang.String _sendCancelacTransaccParcial_arg4 = "_sendCancelacTransaccParcial_arg4-695630941";
        // Five arguments: one Long followed by four Strings, in that order; the result type is the
        // same WebServiceResult as the other send operations use.
        com.melberia.mywebservice.business.WebServiceResult _sendCancelacTransaccParcial__return = port.sendCancelacTransaccParcial(_sendCancelacTransaccParcial_arg0, _sendCancelacTransaccParcial_arg1, _sendCancelacTransaccParcial_arg2, _sendCancelacTransaccParcial_arg3, _sendCancelacTransaccParcial_arg4);
        System.out.println("sendCancelacTransaccParcial.result=" + _sendCancelacTransaccParcial__return);


        }
        {
        System.out.println("Invoking sendConfirmaTransacc...");
        java.lang.String _sendConfirmaTransacc_arg0 = "_sendConfirmaTransacc_arg0998455205";
        java.lang.String _sendConfirmaTransacc_arg1 = "_sendConfirmaTransacc_arg1-1068940090";
        // Unlike sendMedicamentosFraccion, the list here is the third argument, after two Strings.
        java.util.List<com.melberia.mywebservice.business.ConfirmacionTransaccionDTO> _sendConfirmaTransacc_arg2 = new java.util.ArrayList<com.melberia.mywebservice.business.ConfirmacionTransaccionDTO>();
        com.melberia.mywebservice.business.ConfirmacionTransaccionDTO _sendConfirmaTransacc_arg2Val1 = new com.melberia.mywebservice.business.ConfirmacionTransaccionDTO();
        _sendConfirmaTransacc_arg2Val1.setFOperacion("FOperacion2099769931");
        // Each confirmation element carries one String field and one long field; only one element
        // is sent.
        _sendConfirmaTransacc_arg2Val1.setPIdsTransac(-7350434876607489243L);
        _sendConfirmaTransacc_arg2.add(_sendConfirmaTransacc_arg2Val1);
        // The result type here is WebServiceConfirmResult, not the WebServiceResult returned by
        // the other send operations.
        com.melberia.mywebservice.business.WebServiceConfirmResult _sendConfirmaTransacc__return = port.sendConfirmaTransacc(_sendConfirmaTransacc_arg0, _sendConfirmaTransacc_arg1, _sendConfirmaTransacc_arg2);
        System.out.println("sendConfirmaTransacc.result=" + _sendConfirmaTransacc__return);


        }
        {
        System.out.println("Invoking sendAlertaTransacc...");
        java.lang.String _sendAlertaTransacc_arg0 = "_sendAlertaTransacc_arg0-1911898389";
        java.lang.String _sendAlertaTransacc_arg1 = "_sendAlertaTransacc_arg11439454570";
        // The third argument is a list of Long values rather than of DTO objects; one value is
        // added.
        java.util.List<java.lang.Long> _sendAlertaTransacc_arg2 = new java.util.ArrayList<java.lang.Long>();
        java.lang.Long _sendAlertaTransacc_arg2Val1 = -2480600412352851274L;
        _sendAlertaTransacc_arg2.add(_sendAlertaTransacc_arg2Val1);
        com.melberia.mywebservice.business.WebServiceResult _sendAlertaTransacc__return = port.sendAlertaTransacc(_sendAlertaTransacc_arg0, _sendAlertaTransacc_arg1, _sendAlertaTransacc_arg2);
        System.out.println("sendAlertaTransacc.result=" + _sendAlertaTransacc__return);


        }
        {
        System.out.println("Invoking getEnviosPropiosAlertados...");
        java.lang.String _getEnviosPropiosAlertados_arg0 = "_getEnviosPropiosAlertados_arg0927825718";
        java.lang.String _getEnviosPropiosAlertados_arg1 = "_getEnviosPropiosAlertados_arg1-2005970854";
        // This operation takes sixteen positional arguments; the Long ones sit at positions 2, 7,
        // 14 and 15 (counting from 0), all others are Strings.
        java.lang.Long _getEnviosPropiosAlertados_arg2 = 7218041865232463447L;
        java.lang.String _getEnviosPropiosAlertados_arg3 = "_getEnviosPropiosAlertados_arg3-136093792";
        java.lang.String _getEnviosPropiosAlertados_arg4 = "_getEnviosPropiosAlertados_arg4-1491702039";
        java.lang.String _getEnviosPropiosAlertados_arg5 = "_getEnviosPropiosAlertados_arg5-1236853962";
        java.lang.String _getEnviosPropiosAlertados_arg6 = "_getEnviosPropiosAlertados_arg6-595616098";
        java.lang.Long _getEnviosPropiosAlertados_arg7 = -943879189689862082L;
        java.lang.String _getEnviosPropiosAlertados_arg8 = "_getEnviosPropiosAlertados_arg8-2103777527";
        java.lang.String _getEnviosPropiosAlertados_arg9 = "_getEnviosPropiosAlertados_arg9800902419";
        java.lang.String _getEnviosPropiosAlertados_arg10 = "_getEnviosPropiosAlertados_arg10132350006";
        java.lang.String _getEnviosPropiosAlertados_arg11 = "_getEnviosPropiosAlertados_arg11718766418";
        java.lang.String _getEnviosPropiosAlertados_arg12 = "_getEnviosPropiosAlertados_arg12-479087134";
        java.lang.String _getEnviosPropiosAlertados_arg13 = "_getEnviosPropiosAlertados_arg13735839674";
        java.lang.Long _getEnviosPropiosAlertados_arg14 = -7472264097988103522L;
        java.lang.Long _getEnviosPropiosAlertados_arg15 = 4820665494591614449L;
        // With sixteen positional parameters, swapping two String arguments still compiles, so the
        // order of the variables passed here must be kept in line with the port method's
        // signature.
        com.melberia.mywebservice.business.TransaccionesNoConfirmadasWSResult _getEnviosPropiosAlertados__return = port.getEnviosPropiosAlertados(_getEnviosPropiosAlertados_arg0, _getEnviosPropiosAlertados_arg1, _getEnviosPropiosAlertados_arg2, _getEnviosPropiosAlertados_arg3, _getEnviosPropiosAlertados_arg4, _getEnviosPropiosAlertados_arg5, _getEnviosPropiosAlertados_arg6, _getEnviosPropiosAlertados_arg7, _getEnviosPropiosAlertados_arg8, _getEnviosPropiosAlertados_arg9, _getEnviosPropiosAlertados_arg10, _getEnviosPropiosAlertados_arg11, _getEnviosPropiosAlertados_arg12, _getEnviosPropiosAlertados_arg13, _getEnviosPropiosAlertados_arg14, _getEnviosPropiosAlertados_arg15);
        System.out.println("getEnviosPropiosAlertados.result=" + _getEnviosPropiosAlertados__return);


        }
        {
        // Twenty-one arguments; Longs at positions 2, 7, 16, 19 and 20, Strings elsewhere. It
        // returns the same TransaccionesNoConfirmadasWSResult type as getEnviosPropiosAlertados
        // above.
        System.out.println("Invoking getTransaccionesNoConfirmadas...");
        java.lang.String _getTransaccionesNoConfirmadas_arg0 = "_getTransaccionesNoConfirmadas_arg0-568405762";
        java.lang.String _getTransaccionesNoConfirmadas_arg1 = "_getTransaccionesNoConfirmadas_arg19057558";
        java.lang.Long _getTransaccionesNoConfirmadas_arg2 = 1312054695794705532L;
        java.lang.String _getTransaccionesNoConfirmadas_arg3 = "_getTransaccionesNoConfirmadas_arg3213294818";
        java.lang.String _getTransaccionesNoConfirmadas_arg4 = "_getTransaccionesNoConfirmadas_arg4-1452803499";
        java.lang.String _getTransaccionesNoConfirmadas_arg5 = "_getTransaccionesNoConfirmadas_arg5-693600834";
        java.lang.String _getTransaccionesNoConfirmadas_arg6 = "_getTransaccionesNoConfirmadas_arg6-354171170";
        java.lang.Long _getTransaccionesNoConfirmadas_arg7 = 8642356045211194392L;
        java.lang.String _getTransaccionesNoConfirmadas_arg8 = "_getTransaccionesNoConfirmadas_arg8-816650232";
        java.lang.String _getTransaccionesNoConfirmadas_arg9 = "_getTransaccionesNoConfirmadas_arg9-692103190";
        java.lang.String _getTransaccionesNoConfirmadas_arg10 = "_getTransaccionesNoConfirmadas_arg10-747175297";
        java.lang.String _getTransaccionesNoConfirmadas_arg11 = "_getTransaccionesNoConfirmadas_arg11-666071312";
        java.lang.String _getTransaccionesNoConfirmadas_arg12 = "_getTransaccionesNoConfirmadas_arg12-333431151";
        java.lang.String _getTransaccionesNoConfirmadas_arg13 = "_getTransaccionesNoConfirmadas_arg13260914072";
        java.lang.String _getTransaccionesNoConfirmadas_arg14 = "_getTransaccionesNoConfirmadas_arg14-242130258";
        java.lang.String _getTransaccionesNoConfirmadas_arg15 = "_getTransaccionesNoConfirmadas_arg15-8321997";
        java.lang.Long _getTransaccionesNoConfirmadas_arg16 = 2230577684069481500L;
        java.lang.String _getTransaccionesNoConfirmadas_arg17 = "_getTransaccionesNoConfirmadas_arg171833907939";
        java.lang.String _getTransaccionesNoConfirmadas_arg18 = "_getTransaccionesNoConfirmadas_arg18-566700237";
        java.lang.Long _getTransaccionesNoConfirmadas_arg19 = -8866795130797765580L;
        java.lang.Long _getTransaccionesNoConfirmadas_arg20 = 6099685935093830066L;
        // As with the previous query, the compiler only checks types, so two adjacent Strings or
        // two adjacent Longs passed in the wrong order would go unnoticed.
        com.melberia.mywebservice.business.TransaccionesNoConfirmadasWSResult _getTransaccionesNoConfirmadas__return = port.getTransaccionesNoConfirmadas(_getTransaccionesNoConfirmadas_arg0, _getTransaccionesNoConfirmadas_arg1, _getTransaccionesNoConfirmadas_arg2, _getTransaccionesNoConfirmadas_arg3, _getTransaccionesNoConfirmadas_arg4, _getTransaccionesNoConfirmadas_arg5, _getTransaccionesNoConfirmadas_arg6, _getTransaccionesNoConfirmadas_arg7, _getTransaccionesNoConfirmadas_arg8, _getTransaccionesNoConfirmadas_arg9, _getTransaccionesNoConfirmadas_arg10, _getTransaccionesNoConfirmadas_arg11, _getTransaccionesNoConfirmadas_arg12, _getTransaccionesNoConfirmadas_arg13, _getTransaccionesNoConfirmadas_arg14, _getTransaccionesNoConfirmadas_arg15, _getTransaccionesNoConfirmadas_arg16, _getTransaccionesNoConfirmadas_arg17, _getTransaccionesNoConfirmadas_arg18, _getTransaccionesNoConfirmadas_arg19, _getTransaccionesNoConfirmadas_arg20);
        System.out.println("getTransaccionesNoConfirmadas.result=" + _getTransaccionesNoConfirmadas__return);


        }
        {
        // Three arguments, one Long then two Strings, compared with five for
        // sendCancelacTransaccParcial above.
        System.out.println("Invoking sendCancelacTransacc...");
        java.lang.Long _sendCancelacTransacc_arg0 = 3367996338149489345L;
        java.lang.String _sendCancelacTransacc_arg1 = "_sendCancelacTransacc_arg1729438396";
        java.lang.String _sendCancelacTransacc_arg2 = "_sendCancelacTransacc_arg2-1636494444";
        com.melberia.mywebservice.business.WebServiceResult _sendCancelacTransacc__return = port.sendCancelacTransacc(_sendCancelacTransacc_arg0, _sendCancelacTransacc_arg1, _sendCancelacTransacc_arg2);
        System.out.println("sendCancelacTransacc.result=" + _sendCancelacTransacc__return);


        }
        {
        // Eleven arguments; the Longs sit at positions 5, 9 and 10, the rest are Strings.
        System.out.println("Invoking getConsultaStock...");
        java.lang.String _getConsultaStock_arg0 = "_getConsultaStock_arg0-1125532997";
        java.lang.String _getConsultaStock_arg1 = "_getConsultaStock_arg138243225";
        java.lang.String _getConsultaStock_arg2 = "_getConsultaStock_arg2-1117675653";
        java.lang.String _getConsultaStock_arg3 = "_getConsultaStock_arg3-1017083434";
        java.lang.String _getConsultaStock_arg4 = "_getConsultaStock_arg4-803233530";
        java.lang.Long _getConsultaStock_arg5 = 5209971642369589564L;
        java.lang.String _getConsultaStock_arg6 = "_getConsultaStock_arg61138778303";
        java.lang.String _getConsultaStock_arg7 = "_getConsultaStock_arg7-858719044";
        java.lang.String _getConsultaStock_arg8 = "_getConsultaStock_arg81972954627";
        java.lang.Long _getConsultaStock_arg9 = 7223518874445407572L;
        java.lang.Long _getConsultaStock_arg10 = 7438352110000797950L;
        // Returns a ConsultaStockWSResult, printed through its toString like the other results.
        com.melberia.mywebservice.business.ConsultaStockWSResult _getConsultaStock__return = port.getConsultaStock(_getConsultaStock_arg0, _getConsultaStock_arg1, _getConsultaStock_arg2, _getConsultaStock_arg3, _getConsultaStock_arg4, _getConsultaStock_arg5, _getConsultaStock_arg6, _getConsultaStock_arg7, _getConsultaStock_arg8, _getConsultaStock_arg9, _getConsultaStock_arg10);
        System.out.println("getConsultaStock.result=" + _getConsultaStock__return);


        }
        {
        // Same call shape as sendMedicamentosFraccion: a one-element list then two Strings.
        System.out.println("Invoking sendMedicamentos...");
        java.util.List<com.melberia.mywebservice.business.MedicamentosDTO> _sendMedicamentos_arg0 = new java.util.ArrayList<com.melberia.mywebservice.business.MedicamentosDTO>();
        // This element is set with the same setters as the one sent by sendMedicamentosFraccion
        // except setCantidad, which is not called here.
        com.melberia.mywebservice.business.MedicamentosDTO _sendMedicamentos_arg0Val1 = new com.melberia.mywebservice.business.MedicamentosDTO();
        _sendMedicamentos_arg0Val1.setApellido("Apellido-411889002");
        _sendMedicamentos_arg0Val1.setCuitDestino("CuitDestino102009360");
        _sendMedicamentos_arg0Val1.setCuitOrigen("CuitOrigen936817114");
        _sendMedicamentos_arg0Val1.setDepto("Depto-2103904384");
        _sendMedicamentos_arg0Val1.setDireccion("Direccion646076013");
        _sendMedicamentos_arg0Val1.setFEvento("FEvento-1747385644");
        _sendMedicamentos_arg0Val1.setFechaNacimiento("FechaNacimiento-2134658356");
        _sendMedicamentos_arg0Val1.setGlnDestino("GlnDestino-91491755");
        _sendMedicamentos_arg0Val1.setGlnOrigen("GlnOrigen-1808935802");
        _sendMedicamentos_arg0Val1.setGtin("Gtin-1086215140");
        _sendMedicamentos_arg0Val1.setHEvento("HEvento-1139916731");
        _sendMedicamentos_arg0Val1.setIdEvento("IdEvento1469919862");
        // IdMotivoDevolucion is again the only long-valued field of the element.
        _sendMedicamentos_arg0Val1.setIdMotivoDevolucion(8928967352643072371L);
        _sendMedicamentos_arg0Val1.setIdObraSocial("IdObraSocial1337859805");
        _sendMedicamentos_arg0Val1.setLocalidad("Localidad1559266973");
        _sendMedicamentos_arg0Val1.setLote("Lote1678385350");
        _sendMedicamentos_arg0Val1.setNDocumento("NDocumento-1544837336");
        _sendMedicamentos_arg0Val1.setNFactura("NFactura1358502351");
        _sendMedicamentos_arg0Val1.setNPostal("NPostal1752913435");
        _sendMedicamentos_arg0Val1.setNRemito("NRemito1682713293");
        _sendMedicamentos_arg0Val1.setNombres("Nombres-2052617406");
        _sendMedicamentos_arg0Val1.setNroAsociado("NroAsociado-369319205");
        _sendMedicamentos_arg0Val1.setNumero("Numero1109691625");
        _sendMedicamentos_arg0Val1.setNumeroSerial("NumeroSerial-17113190");
        _sendMedicamentos_arg0Val1.setOtroMotivoDevolucion("OtroMotivoDevolucion-1460444752");
        _sendMedicamentos_arg0Val1.setPiso("Piso959908973");
        _sendMedicamentos_arg0Val1.setProvincia("Provincia-1796295428");
        _sendMedicamentos_arg0Val1.setSexo("Sexo-1140081529");
        _sendMedicamentos_arg0Val1.setTelefono("Telefono-1163075644");
        _sendMedicamentos_arg0Val1.setTipoDocumento("TipoDocumento951566846");
        _sendMedicamentos_arg0Val1.setVencimiento("Vencimiento10080476");
        _sendMedicamentos_arg0.add(_sendMedicamentos_arg0Val1);
        java.lang.String _sendMedicamentos_arg1 = "_sendMedicamentos_arg1-304475067";
        java.lang.String _sendMedicamentos_arg2 = "_sendMedicamentos_arg2-2020222238";
        // Returns the same WebServiceResult type as sendMedicamentosFraccion.
        com.melberia.mywebservice.business.WebServiceResult _sendMedicamentos__return = port.sendMedicamentos(_sendMedicamentos_arg0, _sendMedicamentos_arg1, _sendMedicamentos_arg2);
        System.out.println("sendMedicamentos.result=" + _sendMedicamentos__return);


        }
        {
        // Same call shape as sendMedicamentos: a one-element list then two Strings.
        System.out.println("Invoking sendMedicamentosDHSerie...");
        java.util.List<com.melberia.mywebservice.business.MedicamentosDTODHSerie> _sendMedicamentosDHSerie_arg0 = new java.util.ArrayList<com.melberia.mywebservice.business.MedicamentosDTODHSerie>();
        // Instead of a single setNumeroSerial, this element is given a pair of serial values,
        // DesdeNumeroSerial and HastaNumeroSerial; setCantidad is not called either.
        com.melberia.mywebservice.business.MedicamentosDTODHSerie _sendMedicamentosDHSerie_arg0Val1 = new com.melberia.mywebservice.business.MedicamentosDTODHSerie();
        _sendMedicamentosDHSerie_arg0Val1.setApellido("Apellido-289398087");
        _sendMedicamentosDHSerie_arg0Val1.setCuitDestino("CuitDestino-1292907657");
        _sendMedicamentosDHSerie_arg0Val1.setCuitOrigen("CuitOrigen-1835326428");
        _sendMedicamentosDHSerie_arg0Val1.setDepto("Depto-661885324");
        // First of the two serial values; its partner is set a few lines below with
        // setHastaNumeroSerial.
        _sendMedicamentosDHSerie_arg0Val1.setDesdeNumeroSerial("DesdeNumeroSerial951378530");
        _sendMedicamentosDHSerie_arg0Val1.setDireccion("Direccion-1211657934");
        _sendMedicamentosDHSerie_arg0Val1.setFEvento("FEvento-1532511855");
        _sendMedicamentosDHSerie_arg0Val1.setFechaNacimiento("FechaNacimiento-632615648");
        _sendMedicamentosDHSerie_arg0Val1.setGlnDestino("GlnDestino2068452467");
        _sendMedicamentosDHSerie_arg0Val1.setGlnOrigen("GlnOrigen184034880");
        _sendMedicamentosDHSerie_arg0Val1.setGtin("Gtin-1837356064");
        _sendMedicamentosDHSerie_arg0Val1.setHEvento("HEvento1752953149");
        // Second of the two serial values that take the place of the single NumeroSerial field
        // used by the other element types.
        _sendMedicamentosDHSerie_arg0Val1.setHastaNumeroSerial("HastaNumeroSerial1405240711");
        _sendMedicamentosDHSerie_arg0Val1.setIdEvento("IdEvento-516534729");
        _sendMedicamentosDHSerie_arg0Val1.setIdMotivoDevolucion(4474236394120585346L);
        _sendMedicamentosDHSerie_arg0Val1.setIdObraSocial("IdObraSocial-1598339333");
        _sendMedicamentosDHSerie_arg0Val1.setLocalidad("Localidad1500289248");
        _sendMedicamentosDHSerie_arg0Val1.setLote("Lote1181761083");
        _sendMedicamentosDHSerie_arg0Val1.setNDocumento("NDocumento1333098240");
        _sendMedicamentosDHSerie_arg0Val1.setNFactura("NFactura1401524434");
        _sendMedicamentosDHSerie_arg0Val1.setNPostal("NPostal-1329141682");
        _sendMedicamentosDHSerie_arg0Val1.setNRemito("NRemito2101391813");
        _sendMedicamentosDHSerie_arg0Val1.setNombres("Nombres1406954834");
        _sendMedicamentosDHSerie_arg0Val1.setNroAsociado("NroAsociado265117145");
        _sendMedicamentosDHSerie_arg0Val1.setNumero("Numero1437058097");
        _sendMedicamentosDHSerie_arg0Val1.setOtroMotivoDevolucion("OtroMotivoDevolucion197831287");
        _sendMedicamentosDHSerie_arg0Val1.setPiso("Piso180981266");
        _sendMedicamentosDHSerie_arg0Val1.setProvincia("Provincia-1409620469");
        _sendMedicamentosDHSerie_arg0Val1.setSexo("Sexo-1840312725");
        _sendMedicamentosDHSerie_arg0Val1.setTelefono("Telefono-1300336557");
        _sendMedicamentosDHSerie_arg0Val1.setTipoDocumento("TipoDocumento938135182");
        _sendMedicamentosDHSerie_arg0Val1.setVencimiento("Vencimiento-851354826");
        _sendMedicamentosDHSerie_arg0.add(_sendMedicamentosDHSerie_arg0Val1);
        java.lang.String _sendMedicamentosDHSerie_arg1 = "_sendMedicamentosDHSerie_arg1-1805718301";
        java.lang.String _sendMedicamentosDHSerie_arg2 = "_sendMedicamentosDHSerie_arg2-837355237";
        // Sent through the same port object as the calls before it; a failure here skips the
        // remaining catalog and transaction queries.
        com.melberia.mywebservice.business.WebServiceResult _sendMedicamentosDHSerie__return = port.sendMedicamentosDHSerie(_sendMedicamentosDHSerie_arg0, _sendMedicamentosDHSerie_arg1, _sendMedicamentosDHSerie_arg2);
        System.out.println("sendMedicamentosDHSerie.result=" + _sendMedicamentosDHSerie__return);


        }
        {
        // Ten arguments: five Strings, then four consecutive Longs at positions 5 to 8, then a
        // final String at position 9.
        System.out.println("Invoking getCatalogoElectronicoByGLN...");
        java.lang.String _getCatalogoElectronicoByGLN_arg0 = "_getCatalogoElectronicoByGLN_arg0-337887557";
        java.lang.String _getCatalogoElectronicoByGLN_arg1 = "_getCatalogoElectronicoByGLN_arg1-1580037154";
        java.lang.String _getCatalogoElectronicoByGLN_arg2 = "_getCatalogoElectronicoByGLN_arg2-68879207";
        java.lang.String _getCatalogoElectronicoByGLN_arg3 = "_getCatalogoElectronicoByGLN_arg3-254238770";
        java.lang.String _getCatalogoElectronicoByGLN_arg4 = "_getCatalogoElectronicoByGLN_arg4-1033059223";
        java.lang.Long _getCatalogoElectronicoByGLN_arg5 = -3438691417892118021L;
        java.lang.Long _getCatalogoElectronicoByGLN_arg6 = 4360980264190924215L;
        java.lang.Long _getCatalogoElectronicoByGLN_arg7 = 2304477800665746038L;
        java.lang.Long _getCatalogoElectronicoByGLN_arg8 = -7385573449480673590L;
        java.lang.String _getCatalogoElectronicoByGLN_arg9 = "_getCatalogoElectronicoByGLN_arg9-688153014";
        // Returns a CatalogoGLNResult, a different type from the CatalogoGTINResult of the next
        // block.
        com.melberia.mywebservice.business.CatalogoGLNResult _getCatalogoElectronicoByGLN__return = port.getCatalogoElectronicoByGLN(_getCatalogoElectronicoByGLN_arg0, _getCatalogoElectronicoByGLN_arg1, _getCatalogoElectronicoByGLN_arg2, _getCatalogoElectronicoByGLN_arg3, _getCatalogoElectronicoByGLN_arg4, _getCatalogoElectronicoByGLN_arg5, _getCatalogoElectronicoByGLN_arg6, _getCatalogoElectronicoByGLN_arg7, _getCatalogoElectronicoByGLN_arg8, _getCatalogoElectronicoByGLN_arg9);
        System.out.println("getCatalogoElectronicoByGLN.result=" + _getCatalogoElectronicoByGLN__return);


        }
        {
        // Eight arguments: six Strings followed by two Longs at positions 6 and 7.
        System.out.println("Invoking getCatalogoElectronicoByGTIN...");
        java.lang.String _getCatalogoElectronicoByGTIN_arg0 = "_getCatalogoElectronicoByGTIN_arg0-1983859889";
        java.lang.String _getCatalogoElectronicoByGTIN_arg1 = "_getCatalogoElectronicoByGTIN_arg197446157";
        java.lang.String _getCatalogoElectronicoByGTIN_arg2 = "_getCatalogoElectronicoByGTIN_arg2-1789362503";
        java.lang.String _getCatalogoElectronicoByGTIN_arg3 = "_getCatalogoElectronicoByGTIN_arg3-456229004";
        java.lang.String _getCatalogoElectronicoByGTIN_arg4 = "_getCatalogoElectronicoByGTIN_arg4-1351120462";
        java.lang.String _getCatalogoElectronicoByGTIN_arg5 = "_getCatalogoElectronicoByGTIN_arg5-1556384890";
        java.lang.Long _getCatalogoElectronicoByGTIN_arg6 = 7447308688389031433L;
        java.lang.Long _getCatalogoElectronicoByGTIN_arg7 = 1828171224006824509L;
        // Printed through toString like every other result; nothing is read from the returned
        // object itself.
        com.melberia.mywebservice.business.CatalogoGTINResult _getCatalogoElectronicoByGTIN__return = port.getCatalogoElectronicoByGTIN(_getCatalogoElectronicoByGTIN_arg0, _getCatalogoElectronicoByGTIN_arg1, _getCatalogoElectronicoByGTIN_arg2, _getCatalogoElectronicoByGTIN_arg3, _getCatalogoElectronicoByGTIN_arg4, _getCatalogoElectronicoByGTIN_arg5, _getCatalogoElectronicoByGTIN_arg6, _getCatalogoElectronicoByGTIN_arg7);
        System.out.println("getCatalogoElectronicoByGTIN.result=" + _getCatalogoElectronicoByGTIN__return);


        }
        {
        // Seventeen arguments; the Longs sit at positions 2, 6, 15 and 16, Strings elsewhere.
        System.out.println("Invoking getTransaccionesWS...");
        java.lang.String _getTransaccionesWS_arg0 = "_getTransaccionesWS_arg0-932204828";
        java.lang.String _getTransaccionesWS_arg1 = "_getTransaccionesWS_arg1242671493";
        java.lang.Long _getTransaccionesWS_arg2 = -4329238437048708216L;
        java.lang.String _getTransaccionesWS_arg3 = "_getTransaccionesWS_arg3-1956420037";
        java.lang.String _getTransaccionesWS_arg4 = "_getTransaccionesWS_arg4-78329512";
        java.lang.String _getTransaccionesWS_arg5 = "_getTransaccionesWS_arg5-1966971602";
        java.lang.Long _getTransaccionesWS_arg6 = -1587159766325108912L;
        java.lang.String _getTransaccionesWS_arg7 = "_getTransaccionesWS_arg7-202181176";
        java.lang.String _getTransaccionesWS_arg8 = "_getTransaccionesWS_arg898462837";
        java.lang.String _getTransaccionesWS_arg9 = "_getTransaccionesWS_arg9-781925116";
        java.lang.String _getTransaccionesWS_arg10 = "_getTransaccionesWS_arg10695652381";
        java.lang.String _getTransaccionesWS_arg11 = "_getTransaccionesWS_arg111271733013";
        java.lang.String _getTransaccionesWS_arg12 = "_getTransaccionesWS_arg121023603726";
        java.lang.String _getTransaccionesWS_arg13 = "_getTransaccionesWS_arg13-432353153";
        java.lang.String _getTransaccionesWS_arg14 = "_getTransaccionesWS_arg14-1951721589";
        java.lang.Long _getTransaccionesWS_arg15 = -6449628705069365182L;
        java.lang.Long _getTransaccionesWS_arg16 = 844927303124522279L;
        // Returns a TransaccionesWSResult; this is the last remote call before the program exits.
        com.melberia.mywebservice.business.TransaccionesWSResult _getTransaccionesWS__return = port.getTransaccionesWS(_getTransaccionesWS_arg0, _getTransaccionesWS_arg1, _getTransaccionesWS_arg2, _getTransaccionesWS_arg3, _getTransaccionesWS_arg4, _getTransaccionesWS_arg5, _getTransaccionesWS_arg6, _getTransaccionesWS_arg7, _getTransaccionesWS_arg8, _getTransaccionesWS_arg9, _getTransaccionesWS_arg10, _getTransaccionesWS_arg11, _getTransaccionesWS_arg12, _getTransaccionesWS_arg13, _getTransaccionesWS_arg14, _getTransaccionesWS_arg15, _getTransaccionesWS_arg16);
        System.out.println("getTransaccionesWS.result=" + _getTransaccionesWS__return);


        }

        // Forces the JVM to end with status 0 once every call has returned, even if other
        // non-daemon threads are still running; it is skipped whenever an exception leaves main
        // earlier.
        System.exit(0);
    }

}
