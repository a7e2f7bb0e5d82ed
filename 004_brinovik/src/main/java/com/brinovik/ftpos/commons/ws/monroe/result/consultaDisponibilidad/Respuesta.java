package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Respuesta
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespuestaType", propOrder = {
    "resultado",
    "stock",
    "ofertas",
    "errores",
    "observaciones"
})
public class Respuesta {

    // propOrder fixes the marshalled element order, and every property must be listed there or
    // creating the JAXB context fails. The type name RespuestaType keeps it apart from
    // Respuesta_old, whose anonymous type is bound to the root element Respuesta.
    @XmlElement(name = "Resultado", required = true)
    protected String resultado;
    // Stock, Ofertas, Errores and Observaciones are optional. Each stays null when its element is
    // missing, so callers check before dereferencing.
    @XmlElement(name = "Stock")
    protected Stock stock;
    @XmlElement(name = "Ofertas")
    protected Ofertas ofertas;
    @XmlElement(name = "Errores")
    protected Errores errores;
    @XmlElement(name = "Observaciones")
    protected Observaciones observaciones;

    /**
     * Obtiene el valor de la propiedad resultado.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResultado() {
        // May be null if Resultado was absent, since required is not enforced without schema
        // validation.
        return resultado;
    }

    /**
     * Define el valor de la propiedad resultado.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResultado(String value) {
        this.resultado = value;
    }

    /**
     * Obtiene el valor de la propiedad stock.
     * 
     * @return
     *     possible object is
     *     {@link Stock }
     *     
     */
    public Stock getStock() {
        return stock;
    }

    /**
     * Define el valor de la propiedad stock.
     * 
     * @param value
     *     allowed object is
     *     {@link Stock }
     *     
     */
    public void setStock(Stock value) {
        this.stock = value;
    }

    /**
     * Obtiene el valor de la propiedad ofertas.
     * 
     * @return
     *     possible object is
     *     {@link Ofertas }
     *     
     */
    public Ofertas getOfertas() {
        return ofertas;
    }

    /**
     * Define el valor de la propiedad ofertas.
     * 
     * @param value
     *     allowed object is
     *     {@link Ofertas }
     *     
     */
    public void setOfertas(Ofertas value) {
        this.ofertas = value;
    }

    /**
     * Obtiene el valor de la propiedad errores.
     * 
     * @return
     *     possible object is
     *     {@link Errores }
     *     
     */
    public Errores getErrores() {
        return errores;
    }

    /**
     * Define el valor de la propiedad errores.
     * 
     * @param value
     *     allowed object is
     *     {@link Errores }
     *     
     */
    public void setErrores(Errores value) {
        this.errores = value;
    }

    /**
     * Obtiene el valor de la propiedad observaciones.
     * 
     * @return
     *     possible object is
     *     {@link Observaciones }
     *     
     */
    public Observaciones getObservaciones() {
        return observaciones;
    }

    /**
     * Define el valor de la propiedad observaciones.
     * 
     * @param value
     *     allowed object is
     *     {@link Observaciones }
     *     
     */
    public void setObservaciones(Observaciones value) {
        this.observaciones = value;
    }

}
