package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfertasType", propOrder = {
        "oferta"
})
public class Ofertas {

    // Keeps every Oferta in document order, unlike the nested Ofertas in Items1, which holds one.
    // required is not enforced, so the list may stay empty.
    @XmlElement(name = "Oferta", required = true)
    protected List<Oferta> oferta;

    /**
     * Gets the value of the oferta property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the oferta property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOferta().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Oferta }
     *
     *
     */
    public List<Oferta> getOferta() {
        // Created on first access, so callers always get a list. An input with no Oferta elements
        // yields an empty one.
        if (oferta == null) {
            oferta = new ArrayList<Oferta>();
        }
        return this.oferta;
    }

}
