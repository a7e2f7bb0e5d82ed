/*
 * Carries one gln value and a repeatable list of transaction identifiers, written in that order.
 */
package com.brinovik.tcode.webservices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendConfirmaTransacc", propOrder = {
    "gln",
    "idTransaccion"
})
public class SendConfirmaTransacc {

    protected String gln;
    protected List<String> idTransaccion;

    public String getGln() {
        return gln;
    }

    public void setGln(String value) {
        this.gln = value;
    }

    // There is no setter: the list is created on first call, and callers add to the returned live
    // list. Each entry becomes one repeated idTransaccion element, and an empty list writes none.
    public List<String> getIdTransaccion() {
        if (idTransaccion == null) {
            idTransaccion = new ArrayList<String>();
        }
        return this.idTransaccion;
    }

}
