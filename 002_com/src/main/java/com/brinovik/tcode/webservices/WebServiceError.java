/*
 * JAXB reads and writes the two fields directly, as _c_error and then _d_error. The class has
 * setters only, so other code reads the fields directly.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One error of a reply: its code and its description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceError", propOrder = {
    "cError",
    "dError"
})
public class WebServiceError {

    // Field access means these annotations, not the setters, control the XML mapping.
    @XmlElement(name = "_c_error")
    protected String cError;
    @XmlElement(name = "_d_error")
    protected String dError;

    public void setCError(String value) {
        this.cError = value;
    }

    public void setDError(String value) {
        this.dError = value;
    }

}
