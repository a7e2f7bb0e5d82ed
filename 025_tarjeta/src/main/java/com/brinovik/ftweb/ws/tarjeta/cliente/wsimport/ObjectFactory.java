/*
 * JAXB registry that creates the request and response wrappers of the validar operation. It also
 * wraps them as JAXBElements named in the validartarjetans namespace so JAXB can marshal and
 * unmarshal them.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente.wsimport;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _ValidarResponse_QNAME = new QName("validartarjetans", "validarResponse");
    private final static QName _Validar_QNAME = new QName("validartarjetans", "validar");

    public ObjectFactory() {
    }

    public ValidarResponse createValidarResponse() {
        return new ValidarResponse();
    }

    public Validar createValidar() {
        return new Validar();
    }

    @XmlElementDecl(namespace = "validartarjetans", name = "validarResponse")
    public JAXBElement<ValidarResponse> createValidarResponse(ValidarResponse value) {
        // A null scope makes JAXB treat validarResponse as a global element, not one local to a
        // class.
        return new JAXBElement<ValidarResponse>(_ValidarResponse_QNAME, ValidarResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "validartarjetans", name = "validar")
    public JAXBElement<Validar> createValidar(Validar value) {
        // The validar request element is global too, declared the same way as the response.
        return new JAXBElement<Validar>(_Validar_QNAME, Validar.class, null, value);
    }

}
