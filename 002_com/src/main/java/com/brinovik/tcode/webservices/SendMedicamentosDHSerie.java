/*
 * Carries a list of MedicamentosDTOdhSerieTcode entries plus one string, written in the order
 * arg0, then arg1.
 */
package com.brinovik.tcode.webservices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendMedicamentosDHSerie", propOrder = {
    "arg0",
    "arg1"
})
public class SendMedicamentosDHSerie {

    protected List<MedicamentosDTOdhSerieTcode> arg0;
    protected String arg1;

    // Created lazily with no setter, so callers add entries to the returned list directly; an
    // empty list writes no arg0 elements at all.
    public List<MedicamentosDTOdhSerieTcode> getArg0() {
        if (arg0 == null) {
            arg0 = new ArrayList<MedicamentosDTOdhSerieTcode>();
        }
        return this.arg0;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String value) {
        this.arg1 = value;
    }

}
