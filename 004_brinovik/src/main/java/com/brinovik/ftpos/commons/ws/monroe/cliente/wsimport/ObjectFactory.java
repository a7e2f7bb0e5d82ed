package com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    private final static QName _RespuestaConsultaDisponibilidadProducto_QNAME = new QName("wsmasa", "RespuestaConsultaDisponibilidadProducto");
    private final static QName _TransformerException_QNAME = new QName("wsmasa", "TransformerException");
    private final static QName _ConsultaDisponibilidadProducto_QNAME = new QName("wsmasa", "ConsultaDisponibilidadProducto");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.brinovik.ftpos.commons.ws.monroe.cliente.wsimport
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TransformerException }
     * 
     */
    public TransformerException createTransformerException() {
        return new TransformerException();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "wsmasa", name = "RespuestaConsultaDisponibilidadProducto")
    public JAXBElement<Object> createRespuestaConsultaDisponibilidadProducto(Object value) {
        // The declared type is Object, so any value, including a DOM Element, can be wrapped. The
        // null scope makes it a global element.
        return new JAXBElement<Object>(_RespuestaConsultaDisponibilidadProducto_QNAME, Object.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TransformerException }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "wsmasa", name = "TransformerException")
    public JAXBElement<TransformerException> createTransformerException(TransformerException value) {
        return new JAXBElement<TransformerException>(_TransformerException_QNAME, TransformerException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "wsmasa", name = "ConsultaDisponibilidadProducto")
    public JAXBElement<Object> createConsultaDisponibilidadProducto(Object value) {
        return new JAXBElement<Object>(_ConsultaDisponibilidadProducto_QNAME, Object.class, null, value);
    }

}
