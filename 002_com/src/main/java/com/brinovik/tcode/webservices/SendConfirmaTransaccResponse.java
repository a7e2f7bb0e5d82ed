/*
 * Wraps the confirmation result returned for a sendConfirmaTransacc message.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendConfirmaTransaccResponse", propOrder = {
    "_return"
})
public class SendConfirmaTransaccResponse {

    // Typed as the subclass WebServiceConfirmResult, so the inherited result fields come first,
    // followed by id_transac_asociada.
    @XmlElement(name = "return")
    protected WebServiceConfirmResult _return;

    public WebServiceConfirmResult getReturn() {
        return _return;
    }

    public void setReturn(WebServiceConfirmResult value) {
        this._return = value;
    }

}
