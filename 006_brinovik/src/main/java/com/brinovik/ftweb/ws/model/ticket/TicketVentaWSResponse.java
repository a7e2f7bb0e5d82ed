/*
 * Root XML element answering a sale-ticket request: a success flag, optional error and observacion
 * texts, and optionally the TicketVentaWSRequest echoed back. The boolean constructor reports an
 * outcome; the request constructor returns data with ok still true; the protected no-argument one
 * is for JAXB.
 */
package com.brinovik.ftweb.ws.model.ticket;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class TicketVentaWSResponse {
    /**
     * Starts true under every constructor; only the boolean constructor or setOk sets it false.
     */
    @XmlElement
    private boolean ok = true;

    @XmlElement
    private String error;

    @XmlElement
    private String observacion;

    @XmlElement
    private TicketVentaWSRequest ticketVentaWSRequest;

    /**
     * Constructor vacio necesario para JAXB.
     */
    protected TicketVentaWSResponse(){}
    public TicketVentaWSResponse(boolean ok){
        this.ok = ok;
    }

    public TicketVentaWSResponse(TicketVentaWSRequest ticketVentaWSRequest){
        this.ticketVentaWSRequest = ticketVentaWSRequest;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public TicketVentaWSRequest getTicketVentaWSRequest() {
        return ticketVentaWSRequest;
    }

    public void setTicketVentaWSRequest(TicketVentaWSRequest ticketVentaWSRequest) {
        this.ticketVentaWSRequest = ticketVentaWSRequest;
    }

    /**
     * Uses the label ResultadoWS, prints nulls as null, and shows the request through Object's
     * default toString, e.g. ResultadoWS [ok=true, observacion=null, error=null, null] when none
     * is set.
     */
    public String toString(){
        return new StringBuilder("ResultadoWS [ok=").append(this.ok)
                .append(", observacion=").append(this.observacion)
                .append(", error=").append(this.error).append(", ")
                .append(this.ticketVentaWSRequest).append("]").toString();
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
