package com.melberia.mywebservice.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reply of sendConfirmaTransacc: the common result plus the id of the transaction the
 * confirmation created.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceConfirmResult", propOrder = {
    "idTransacAsociada"
})
public class WebServiceConfirmResult
        extends WebServiceResult {

    @XmlElement(name = "id_transac_asociada")
    protected String idTransacAsociada;

    public String getIdTransacAsociada() {
        return idTransacAsociada;
    }

}
