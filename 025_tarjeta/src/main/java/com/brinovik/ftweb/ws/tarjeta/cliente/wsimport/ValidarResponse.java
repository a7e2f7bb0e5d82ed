/*
 * JAXB bean for the validarResponse wrapper. It carries the reply message as the MensajeADESFA
 * element through field access.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente.wsimport;

import com.brinovik.ft.adesfa.Mensaje;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "validarResponse", propOrder = {
    "mensajeADESFA"
})
public class ValidarResponse {

    // JAX-WS copies this value back into the caller's Holder.
    @XmlElement(name = "MensajeADESFA")
    protected Mensaje mensajeADESFA;

    public Mensaje getMensajeADESFA() {
        return mensajeADESFA;
    }

    public void setMensajeADESFA(Mensaje value) {
        this.mensajeADESFA = value;
    }

}
