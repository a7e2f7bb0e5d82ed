/*
 * Builds one item of the confirmation list; JAXB writes both fields under the snake_case names set
 * by @XmlElement.
 */
package com.melberia.mywebservice.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One reception to confirm: the transaction id and the date of the operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "confirmacionTransaccionDTO", propOrder = {
    "fOperacion",
    "pIdsTransac"
})
public class ConfirmacionTransaccionDTO {

    // propOrder lists Java field names while @XmlElement sets the wire name, so renaming a field
    // means changing propOrder as well, or JAXB rejects the class.
    @XmlElement(name = "f_operacion")
    protected String fOperacion;
    @XmlElement(name = "p_ids_transac")
    protected Long pIdsTransac;

    public void setFOperacion(String value) {
        this.fOperacion = value;
    }

    public void setPIdsTransac(Long value) {
        this.pIdsTransac = value;
    }

}
