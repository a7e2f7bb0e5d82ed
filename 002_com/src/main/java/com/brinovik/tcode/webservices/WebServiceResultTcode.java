/*
 * Holds the TCODE dispatcher's reply for JAXB binding. With FIELD access, JAXB reads and writes
 * the four fields directly, so the field names and the order in propOrder decide the XML, and the
 * accessors serve Java code only.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Reply of the TCODE dispatcher: the transaction codes given by TCODE and by ANMAT, the errors as
 * one text and the outcome.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceResultTcode", propOrder = {
    "codigoTransaccionAnmat",
    "codigoTransaccionTcode",
    "errores",
    "resultado"
})
@XmlSeeAlso({
    // Listing the subclass puts it in any JAXBContext built from this class, so a reply whose
    // xsi:type names it unmarshals into that subclass.
    WebServiceResultOperacionesNoConfirmadas.class
})
public class WebServiceResultTcode {

    protected String codigoTransaccionAnmat;
    protected String codigoTransaccionTcode;
    protected String errores;
    // A Boolean wrapper, so an absent resultado element leaves it null, and unboxing
    // getResultado() into boolean then throws NullPointerException.
    protected Boolean resultado;

    public void setCodigoTransaccionAnmat(String value) {
        this.codigoTransaccionAnmat = value;
    }

    public String getCodigoTransaccionTcode() {
        return codigoTransaccionTcode;
    }

    public void setCodigoTransaccionTcode(String value) {
        this.codigoTransaccionTcode = value;
    }

    public String getErrores() {
        return errores;
    }

    public void setErrores(String value) {
        this.errores = value;
    }

    public Boolean getResultado() {
        return resultado;
    }

    public void setResultado(Boolean value) {
        this.resultado = value;
    }

}
