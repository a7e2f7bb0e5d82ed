/*
 * Wraps the single WebServiceResultTcode returned for a sendMedicamentosDHSerie message.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendMedicamentosDHSerieResponse", propOrder = {
    "_return"
})
public class SendMedicamentosDHSerieResponse {

    // Mapped to the element name "return", which cannot be used as a Java field name.
    @XmlElement(name = "return")
    protected WebServiceResultTcode _return;

    public WebServiceResultTcode getReturn() {
        return _return;
    }

    public void setReturn(WebServiceResultTcode value) {
        this._return = value;
    }

}
