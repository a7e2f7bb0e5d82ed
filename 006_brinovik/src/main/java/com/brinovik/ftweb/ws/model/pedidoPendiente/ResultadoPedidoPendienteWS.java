/*
 * Root XML element answering a pending-order request: a success flag, optional error and
 * observacion texts, and optionally the PedidoPendienteDeRecepcionWS it refers to. Callers pick a
 * constructor by case: the boolean one to report an outcome, the order one to return data with ok
 * left true; the protected no-argument one serves JAXB.
 */
package com.brinovik.ftweb.ws.model.pedidoPendiente;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class ResultadoPedidoPendienteWS {
    /**
     * The initializer runs under every constructor, so only the boolean constructor or setOk can
     * make this false.
     */
    @XmlElement
    private boolean ok = true;

    @XmlElement
    private String error;

    @XmlElement
    private String observacion;

    @XmlElement
    private PedidoPendienteDeRecepcionWS pedidoPendienteDeRecepcionWS;

    protected ResultadoPedidoPendienteWS(){}
    public ResultadoPedidoPendienteWS(boolean ok){
        this.ok = ok;
    }

    public ResultadoPedidoPendienteWS(PedidoPendienteDeRecepcionWS pedidoPendienteDeRecepcionWS){
        this.pedidoPendienteDeRecepcionWS = pedidoPendienteDeRecepcionWS;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public PedidoPendienteDeRecepcionWS getPedidoPendienteDeRecepcionWS() {
        return pedidoPendienteDeRecepcionWS;
    }

    public void setPedidoPendienteDeRecepcionWS(PedidoPendienteDeRecepcionWS pedidoPendienteDeRecepcionWS) {
        this.pedidoPendienteDeRecepcionWS = pedidoPendienteDeRecepcionWS;
    }

    /**
     * Prints every field, nulls included, and nests the order's own toString, e.g. ResultadoWS
     * [ok=false, observacion=null, error=x, null].
     */
    public String toString(){
        return new StringBuilder("ResultadoWS [ok=").append(this.ok)
                .append(", observacion=").append(this.observacion)
                .append(", error=").append(this.error).append(", ")
                .append(this.pedidoPendienteDeRecepcionWS).append("]").toString();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }
}
