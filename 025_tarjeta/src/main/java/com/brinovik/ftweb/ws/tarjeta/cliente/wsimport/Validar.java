/*
 * JAXB bean for the validar request wrapper. Its single field is bound directly, through field
 * access, as the MensajeADESFA element in the package namespace.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente.wsimport;

import com.brinovik.ft.adesfa.Mensaje;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "validar", propOrder = {
    "mensajeADESFA"
})
public class Validar {

    // Holds the message sent to the service, and the propOrder above must list this field name.
    @XmlElement(name = "MensajeADESFA")
    protected Mensaje mensajeADESFA;

    public Mensaje getMensajeADESFA() {
        return mensajeADESFA;
    }

    public void setMensajeADESFA(Mensaje value) {
        this.mensajeADESFA = value;
    }

}
