package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps exactly one Error, not a list, so repeated Error elements in the input are not collected.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErroresType", propOrder = {
        "error"
})
public class Errores {

    // required only marks the element in a generated schema. Unmarshalling does not reject a
    // missing Error; error is then null.
    @XmlElement(name = "Error", required = true)
    protected Error error;

    /**
     * Obtiene el valor de la propiedad error.
     * 
     * @return
     *     possible object is
     *     {@link Error }
     *     
     */
    public Error getError() {
        return error;
    }

    /**
     * Define el valor de la propiedad error.
     * 
     * @param value
     *     allowed object is
     *     {@link Error }
     *     
     */
    public void setError(Error value) {
        this.error = value;
    }

}
