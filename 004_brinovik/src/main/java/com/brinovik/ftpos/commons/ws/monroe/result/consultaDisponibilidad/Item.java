package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One availability line: Respuesta, Producto and Cantidad, marshalled in that order as propOrder
 * fixes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemType", propOrder = {
        "respuesta",
        "producto",
        "cantidad"
})
public class Item {

    // required is not checked on unmarshal, so respuesta and producto may be null.
    @XmlElement(name = "Respuesta", required = true)
    protected Respuesta respuesta;
    @XmlElement(name = "Producto", required = true)
    protected Producto producto;
    // Primitive byte: a missing Cantidad reads as 0, the same as an explicit 0, and only -128 to
    // 127 fits.
    @XmlElement(name = "Cantidad")
    protected byte cantidad;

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
     * Obtiene el valor de la propiedad producto.
     * 
     * @return
     *     possible object is
     *     {@link Producto }
     *     
     */
    public Producto getProducto() {
        return producto;
    }

    /**
     * Define el valor de la propiedad producto.
     * 
     * @param value
     *     allowed object is
     *     {@link Producto }
     *     
     */
    public void setProducto(Producto value) {
        this.producto = value;
    }

    /**
     * Obtiene el valor de la propiedad cantidad.
     * 
     */
    public byte getCantidad() {
        return cantidad;
    }

    /**
     * Define el valor de la propiedad cantidad.
     * 
     */
    public void setCantidad(byte value) {
        this.cantidad = value;
    }

}
