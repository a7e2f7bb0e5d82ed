package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObservacionesType", propOrder = {
        "observacion"
})
public class Observaciones {

    // Entries keep the order of the Observacion elements in the input. Read them through
    // getObservacion, which never returns null.
    @XmlElement(name = "Observacion")
    protected List<Observacion> observacion;

    /**
     * Gets the value of the observacion property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the observacion property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getObservacion().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Observacion }
     *
     *
     */
    public List<Observacion> getObservacion() {
        // Created on first access, so an input with no Observacion elements gives an empty list
        // rather than null.
        if (observacion == null) {
            observacion = new ArrayList<Observacion>();
        }
        return this.observacion;
    }

}
