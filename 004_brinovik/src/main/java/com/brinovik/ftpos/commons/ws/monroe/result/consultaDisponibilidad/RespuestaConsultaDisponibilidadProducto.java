package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * RespuestaConsultaDisponibilidadProducto
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaConsultaDisponibilidadProducto", propOrder = {
    "respuesta",
    "items"
})
public class RespuestaConsultaDisponibilidadProducto {

    // Without @XmlRootElement, this type is unmarshalled by naming the class explicitly, which
    // returns a JAXBElement wrapper.
    @XmlElement(name = "Respuesta", required = true)
    protected Respuesta respuesta;
    // Both children are marked required, yet either field can still be null after unmarshalling a
    // response that lacks it.
    @XmlElement(name = "Items", required = true)
    protected Items items;

    /**
     * Obtiene el valor de la propiedad respuesta.
     * 
     * @return
     *     possible object is
     *     {@link Respuesta }
     *     
     */
    public Respuesta getRespuesta() {
        return respuesta;
    }

    /**
     * Define el valor de la propiedad respuesta.
     * 
     * @param value
     *     allowed object is
     *     {@link Respuesta }
     *     
     */
    public void setRespuesta(Respuesta value) {
        this.respuesta = value;
    }

    /**
     * Obtiene el valor de la propiedad items.
     * 
     * @return
     *     possible object is
     *     {@link Items }
     *     
     */
    public Items getItems() {
        return items;
    }

    /**
     * Define el valor de la propiedad items.
     * 
     * @param value
     *     allowed object is
     *     {@link Items }
     *     
     */
    public void setItems(Items value) {
        this.items = value;
    }

}
