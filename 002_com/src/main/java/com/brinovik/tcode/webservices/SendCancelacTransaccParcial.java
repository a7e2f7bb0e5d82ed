/*
 * Holds five values sent as one XML message, with JAXB reading and writing the fields directly.
 * The propOrder list fixes the order of the child elements, and three fields are mapped to
 * underscore-style element names.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendCancelacTransaccParcial", propOrder = {
    "numeroOperacionTcode",
    "numeroOperacionAnmat",
    "gtin",
    "numeroSerie",
    "gln"
})
public class SendCancelacTransaccParcial {

    // Boxed Long rather than long, so an unset value stays null and its element is left out
    // instead of being written as zero.
    @XmlElement(name = "numero_operacion_tcode")
    protected Long numeroOperacionTcode;
    @XmlElement(name = "numero_operacion_anmat")
    protected Long numeroOperacionAnmat;
    // Has no @XmlElement, so the element takes the field name; gln below works the same way.
    protected String gtin;
    @XmlElement(name = "numero_serie")
    protected String numeroSerie;
    protected String gln;

    public Long getNumeroOperacionTcode() {
        return numeroOperacionTcode;
    }

    public void setNumeroOperacionTcode(Long value) {
        this.numeroOperacionTcode = value;
    }

    public Long getNumeroOperacionAnmat() {
        return numeroOperacionAnmat;
    }

    public void setNumeroOperacionAnmat(Long value) {
        this.numeroOperacionAnmat = value;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String value) {
        this.gtin = value;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public void setNumeroSerie(String value) {
        this.numeroSerie = value;
    }

    public String getGln() {
        return gln;
    }

    public void setGln(String value) {
        this.gln = value;
    }

}
