package com.melberia.mywebservice.business;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reply of getTransaccionesNoConfirmadas and getEnviosPropiosAlertados: the transactions found and
 * the errors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transaccionesNoConfirmadasWSResult", propOrder = {
    "errores",
    "list"
})
public class TransaccionesNoConfirmadasWSResult {

    @XmlElement(nillable = true)
    protected List<WebServiceError> errores;
    @XmlElement(nillable = true)
    protected List<TransaccionPlainWS> list;

    // Never null: an absent list reads as empty.
    public List<WebServiceError> getErrores() {
        if (errores == null) {
            errores = new ArrayList<WebServiceError>();
        }
        return this.errores;
    }

    // Never null: an absent list reads as empty.
    public List<TransaccionPlainWS> getList() {
        if (list == null) {
            list = new ArrayList<TransaccionPlainWS>();
        }
        return this.list;
    }

}
