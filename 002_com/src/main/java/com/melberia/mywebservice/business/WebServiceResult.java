package com.melberia.mywebservice.business;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Reply of the ANMAT operations that inform or cancel: the outcome, the transaction code and the
 * errors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceResult", propOrder = {
    "codigoTransaccion",
    "errores",
    "resultado"
})
@XmlSeeAlso({
    WebServiceConfirmResult.class
})
public class WebServiceResult {

    protected String codigoTransaccion;
    @XmlElement(nillable = true)
    protected List<WebServiceError> errores;
    protected boolean resultado;

    public String getCodigoTransaccion() {
        return codigoTransaccion;
    }

    // Never null: an absent list reads as empty.
    public List<WebServiceError> getErrores() {
        if (errores == null) {
            errores = new ArrayList<WebServiceError>();
        }
        return this.errores;
    }

    public boolean isResultado() {
        return resultado;
    }

}
