/*
 * Wraps the single result element returned for a sendCancelacTransaccParcial message.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendCancelacTransaccParcialResponse", propOrder = {
    "_return"
})
public class SendCancelacTransaccParcialResponse {

    // "return" is a Java keyword, so the field is named _return and this annotation maps it back
    // to the element name.
    @XmlElement(name = "return")
    protected WebServiceResultTcode _return;

    public WebServiceResultTcode getReturn() {
        return _return;
    }

    public void setReturn(WebServiceResultTcode value) {
        this._return = value;
    }

}
