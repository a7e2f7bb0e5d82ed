/*
 * Carries a list of MedicamentosDTOTcode entries plus one string, written in the order arg0, then
 * arg1.
 */
package com.brinovik.tcode.webservices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendMedicamentos", propOrder = {
    "arg0",
    "arg1"
})
public class SendMedicamentos {

    protected List<MedicamentosDTOTcode> arg0;
    protected String arg1;

    // Created lazily with no setter, so callers fill the returned list in place; each entry
    // becomes one repeated arg0 element.
    public List<MedicamentosDTOTcode> getArg0() {
        if (arg0 == null) {
            arg0 = new ArrayList<MedicamentosDTOTcode>();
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
