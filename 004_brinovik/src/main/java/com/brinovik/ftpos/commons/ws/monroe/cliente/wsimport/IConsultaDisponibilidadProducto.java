/*
 * Declares the SOAP operation for checking product availability in wsmasa with bare parameter
 * style, so the single argument is the whole message body and the return value is the whole
 * response element.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "wsmasa", name = "IConsultaDisponibilidadProducto")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface IConsultaDisponibilidadProducto {

    @WebResult(name = "RespuestaConsultaDisponibilidadProducto", targetNamespace = "wsmasa", partName = "RespuestaConsultaDisponibilidadProducto")
    @WebMethod(operationName = "ConsultaDisponibilidadProducto")
    public java.lang.Object consultaDisponibilidadProducto(
        @WebParam(partName = "ConsultaDisponibilidadProducto", name = "ConsultaDisponibilidadProducto", targetNamespace = "wsmasa")
        java.lang.Object consultaDisponibilidadProducto
    ) throws TransformerException_Exception;
}
