/*
 * Base result type holding a code, an error list and a boolean outcome, bound field by field in
 * that order. WebServiceConfirmResult builds on it, and the annotation below makes that subclass
 * known to any JAXB context that loads this type.
 */
package com.brinovik.tcode.webservices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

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
    // nillable allows null entries in the list to be written as nil elements instead of being
    // dropped.
    @XmlElement(nillable = true)
    protected List<WebServiceError> errores;
    protected Boolean resultado;

    public String getCodigoTransaccion() {
        return codigoTransaccion;
    }

    public void setCodigoTransaccion(String value) {
        this.codigoTransaccion = value;
    }

    // Created lazily with no setter; callers add errors to the returned list, and an empty list
    // writes no errores elements.
    public List<WebServiceError> getErrores() {
        if (errores == null) {
            errores = new ArrayList<WebServiceError>();
        }
        return this.errores;
    }

    // Returns a boxed Boolean, so null (no resultado element) stays distinct from false.
    public Boolean isResultado() {
        return resultado;
    }

    public void setResultado(Boolean value) {
        this.resultado = value;
    }

}
