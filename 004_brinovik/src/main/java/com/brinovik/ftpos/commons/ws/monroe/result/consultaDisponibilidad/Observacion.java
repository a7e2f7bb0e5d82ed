package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A standalone observation entry with the same shape as the one nested in Items1. The unannotated
 * id is still bound by FIELD access, as element id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObservacionType", propOrder = {
        "id",
        "nombre"
})
public class Observacion {

    // Primitive short: an absent id reads as 0. Only -32768 to 32767 fits.
    protected short id;
    @XmlElement(name = "Nombre", required = true)
    protected String nombre;

    /**
     * Obtiene el valor de la propiedad id.
     *
     */
    public short getId() {
        return id;
    }

    /**
     * Define el valor de la propiedad id.
     *
     */
    public void setId(short value) {
        this.id = value;
    }

    /**
     * Obtiene el valor de la propiedad nombre.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * Define el valor de la propiedad nombre.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNombre(String value) {
        this.nombre = value;
    }

}
