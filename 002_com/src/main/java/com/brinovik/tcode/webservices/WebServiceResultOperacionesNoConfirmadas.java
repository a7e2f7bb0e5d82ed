package com.brinovik.tcode.webservices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reply of getTransaccionesNoConfirmadas: the common result plus the transactions still waiting
 * for confirmation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceResultOperacionesNoConfirmadas", propOrder = {
    "transaccion"
})
public class WebServiceResultOperacionesNoConfirmadas
        extends WebServiceResultTcode {

    @XmlElement(nillable = true)
    protected List<TransaccionPlainWS> transaccion;

    // Returns the live list, never null; callers add to it directly.
    public List<TransaccionPlainWS> getTransaccion() {
        if (transaccion == null) {
            transaccion = new ArrayList<TransaccionPlainWS>();
        }
        return this.transaccion;
    }

}
