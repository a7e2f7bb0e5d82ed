/*
 * Extends the shared result type with one extra element, so a confirmation reply carries
 * codigoTransaccion, errores and resultado first, then id_transac_asociada.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceConfirmResult", propOrder = {
    "idTransacAsociada"
})
public class WebServiceConfirmResult
        extends WebServiceResult {

    // Written after every inherited element, because JAXB places subclass properties after those
    // of the superclass.
    @XmlElement(name = "id_transac_asociada")
    protected String idTransacAsociada;

    public String getIdTransacAsociada() {
        return idTransacAsociada;
    }

    public void setIdTransacAsociada(String value) {
        this.idTransacAsociada = value;
    }

}
