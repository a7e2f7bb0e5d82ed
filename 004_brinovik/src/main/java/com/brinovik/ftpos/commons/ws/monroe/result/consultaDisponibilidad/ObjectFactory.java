/*
 * JAXB registry for the availability-query reply types. The binder calls these no-argument
 * creators to make each bound class. The element declaration at the end maps the global element
 * RespuestaConsultaDisponibilidadProducto, in namespace "wsmasa", to its class. Several creators
 * return classes nested in Items1 rather than the same-named top-level classes of this package.
 */
package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Shared by every JAXBElement the last method builds.
     */
    private final static QName _RespuestaConsultaDisponibilidadProducto_QNAME = new QName("wsmasa", "RespuestaConsultaDisponibilidadProducto");

    public RespuestaConsultaDisponibilidadProducto createRespuestaConsultaDisponibilidadProductoType() {
        return new RespuestaConsultaDisponibilidadProducto();
    }

    /**
     * Returns the nested Items1.Item.Respuesta.Errores, not the top-level Errores class, so the
     * two types are not interchangeable.
     */
    public Items1.Item.Respuesta.Errores createErroresType() {
        return new Items1.Item.Respuesta.Errores();
    }

    public Items1.Item.Respuesta.Observaciones createObservacionesType() {
        return new Items1.Item.Respuesta.Observaciones();
    }

    /**
     * Unlike the Errores creator, this returns the top-level Error, not the Error nested under
     * Items1.
     */
    public Error createErrorType() {
        return new Error();
    }

    public Items1 createItemsType() {
        return new Items1();
    }

    public Items1.Item.Respuesta.Observaciones.Observacion createObservacionType() {
        return new Items1.Item.Respuesta.Observaciones.Observacion();
    }

    public Stock createStockType() {
        return new Stock();
    }

    public Item createItemType() {
        return new Item();
    }

    public Items1.Item.Respuesta.Ofertas.Oferta createOfertaType() {
        return new Items1.Item.Respuesta.Ofertas.Oferta();
    }

    public Respuesta_old createRespuestaType() {
        return new Respuesta_old();
    }

    public Producto createProductoType() {
        return new Producto();
    }

    public Items1.Item.Respuesta.Ofertas createOfertasType() {
        return new Items1.Item.Respuesta.Ofertas();
    }

    /**
     * Wraps a value so it marshals under the declared element name; the null scope marks it as a
     * global declaration.
     */
    @XmlElementDecl(namespace = "wsmasa", name = "RespuestaConsultaDisponibilidadProducto")
    public JAXBElement<RespuestaConsultaDisponibilidadProducto> createRespuestaConsultaDisponibilidadProducto(RespuestaConsultaDisponibilidadProducto value) {
        return new JAXBElement<RespuestaConsultaDisponibilidadProducto>(_RespuestaConsultaDisponibilidadProducto_QNAME, RespuestaConsultaDisponibilidadProducto.class, null, value);
    }

}
