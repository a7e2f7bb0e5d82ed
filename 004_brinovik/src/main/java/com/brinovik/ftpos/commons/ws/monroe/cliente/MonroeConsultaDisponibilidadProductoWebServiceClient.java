/*
 * Contract for sending a DOM request element to the product availability service and getting back
 * its unmarshalled answer.
 */
package com.brinovik.ftpos.commons.ws.monroe.cliente;

import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.RespuestaConsultaDisponibilidadProducto;

import org.w3c.dom.Element;

public interface MonroeConsultaDisponibilidadProductoWebServiceClient {

    RespuestaConsultaDisponibilidadProducto consultaDisponibilidadProducto(Element mensaje);

}
