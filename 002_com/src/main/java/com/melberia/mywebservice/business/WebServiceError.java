/*
 * Receives one error entry while JAXB unmarshals an ANMAT reply; JAXB fills both fields directly,
 * and Java code reads them through the getters.
 */
package com.melberia.mywebservice.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One error of an ANMAT reply: its code and its description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceError", propOrder = {
    "cError",
    "dError"
})
public class WebServiceError {

    // Wire names carry a leading underscore; an absent element leaves its field null.
    @XmlElement(name = "_c_error")
    protected String cError;
    @XmlElement(name = "_d_error")
    protected String dError;

    public String getCError() {
        return cError;
    }

    public String getDError() {
        return dError;
    }

}
