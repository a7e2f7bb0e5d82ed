package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A standalone offer with the same fields and order as the offer nested in Items1. Absent numeric
 * elements read as 0 because all of them are primitives.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfertaType", propOrder = {
        "codigo",
        "descripcion",
        "tipo",
        "dtoSobrePcioDrog",
        "terminoDePago",
        "minimo",
        "maximo",
        "topeSemanal"
})
public class Oferta {

    @XmlElement(name = "Codigo", required = true)
    protected String codigo;
    @XmlElement(name = "Descripcion", required = true)
    protected String descripcion;
    @XmlElement(name = "Tipo", required = true)
    protected String tipo;
    // Byte range -128 to 127. A missing DtoSobrePcioDrog reads as 0, the same as an explicit 0.
    @XmlElement(name = "DtoSobrePcioDrog")
    protected byte dtoSobrePcioDrog;
    @XmlElement(name = "TerminoDePago", required = true)
    protected String terminoDePago;
    // minimo is a byte while maximo is an int. For example, 500 fits maximo but not minimo, whose
    // limit is 127.
    @XmlElement(name = "Minimo")
    protected byte minimo;
    // An absent Maximo reads as 0, so a maximo of 0 may only mean the element was missing.
    @XmlElement(name = "Maximo")
    protected int maximo;
    // Primitive byte: a missing TopeSemanal reads as 0. Only -128 to 127 fits.
    @XmlElement(name = "TopeSemanal")
    protected byte topeSemanal;

    /**
     * Obtiene el valor de la propiedad codigo.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCodigo() {
        return codigo;
    }

    /**
     * Define el valor de la propiedad codigo.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCodigo(String value) {
        this.codigo = value;
    }

    /**
     * Obtiene el valor de la propiedad descripcion.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Define el valor de la propiedad descripcion.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDescripcion(String value) {
        this.descripcion = value;
    }

    /**
     * Obtiene el valor de la propiedad tipo.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTipo() {
        return tipo;
    }

    /**
     * Define el valor de la propiedad tipo.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTipo(String value) {
        this.tipo = value;
    }

    /**
     * Obtiene el valor de la propiedad dtoSobrePcioDrog.
     *
     */
    public byte getDtoSobrePcioDrog() {
        return dtoSobrePcioDrog;
    }

    /**
     * Define el valor de la propiedad dtoSobrePcioDrog.
     *
     */
    public void setDtoSobrePcioDrog(byte value) {
        this.dtoSobrePcioDrog = value;
    }

    /**
     * Obtiene el valor de la propiedad terminoDePago.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTerminoDePago() {
        return terminoDePago;
    }

    /**
     * Define el valor de la propiedad terminoDePago.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTerminoDePago(String value) {
        this.terminoDePago = value;
    }

    /**
     * Obtiene el valor de la propiedad minimo.
     *
     */
    public byte getMinimo() {
        return minimo;
    }

    /**
     * Define el valor de la propiedad minimo.
     *
     */
    public void setMinimo(byte value) {
        this.minimo = value;
    }

    /**
     * Obtiene el valor de la propiedad maximo.
     *
     */
    public int getMaximo() {
        return maximo;
    }

    /**
     * Define el valor de la propiedad maximo.
     *
     */
    public void setMaximo(int value) {
        this.maximo = value;
    }

    /**
     * Obtiene el valor de la propiedad topeSemanal.
     *
     */
    public byte getTopeSemanal() {
        return topeSemanal;
    }

    /**
     * Define el valor de la propiedad topeSemanal.
     *
     */
    public void setTopeSemanal(byte value) {
        this.topeSemanal = value;
    }

}
