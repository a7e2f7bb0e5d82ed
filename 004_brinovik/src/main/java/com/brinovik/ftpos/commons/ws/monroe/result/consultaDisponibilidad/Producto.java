package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Producto
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductoType", propOrder = {
    "itemIdDrogueria",
    "codigoBarras",
    "troquelPami",
    "codigoInternoManualFarmaceutico",
    "nombre"
})
public class Producto {

    // Element order on output follows propOrder, whose names must match these fields.
    // itemIdDrogueria is a primitive short, so a missing ItemIdDrogueria element reads as 0, the
    // same as an explicit 0.
    @XmlElement(name = "ItemIdDrogueria")
    protected short itemIdDrogueria;
    // The barcode is kept as text, so leading zeros are preserved.
    @XmlElement(name = "CodigoBarras")
    protected String codigoBarras;
    // Byte wrappers stay null when their element is absent, and hold only values from -128 to 127.
    @XmlElement(name = "TroquelPami")
    protected Byte troquelPami;
    @XmlElement(name = "CodigoInternoManualFarmaceutico")
    protected Byte codigoInternoManualFarmaceutico;
    // required only marks the element as mandatory in a generated schema. Unmarshalling without
    // schema validation leaves nombre null if Nombre is absent.
    @XmlElement(name = "Nombre", required = true)
    protected String nombre;

    /**
     * Obtiene el valor de la propiedad itemIdDrogueria.
     * 
     */
    public short getItemIdDrogueria() {
        return itemIdDrogueria;
    }

    /**
     * Define el valor de la propiedad itemIdDrogueria.
     * 
     */
    public void setItemIdDrogueria(short value) {
        this.itemIdDrogueria = value;
    }

    /**
     * Obtiene el valor de la propiedad codigoBarras.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCodigoBarras() {
        return codigoBarras;
    }

    /**
     * Define el valor de la propiedad codigoBarras.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCodigoBarras(String value) {
        this.codigoBarras = value;
    }

    /**
     * Obtiene el valor de la propiedad troquelPami.
     * 
     * @return
     *     possible object is
     *     {@link Byte }
     *     
     */
    public Byte getTroquelPami() {
        return troquelPami;
    }

    /**
     * Define el valor de la propiedad troquelPami.
     * 
     * @param value
     *     allowed object is
     *     {@link Byte }
     *     
     */
    public void setTroquelPami(Byte value) {
        this.troquelPami = value;
    }

    /**
     * Obtiene el valor de la propiedad codigoInternoManualFarmaceutico.
     * 
     * @return
     *     possible object is
     *     {@link Byte }
     *     
     */
    public Byte getCodigoInternoManualFarmaceutico() {
        return codigoInternoManualFarmaceutico;
    }

    /**
     * Define el valor de la propiedad codigoInternoManualFarmaceutico.
     * 
     * @param value
     *     allowed object is
     *     {@link Byte }
     *     
     */
    public void setCodigoInternoManualFarmaceutico(Byte value) {
        this.codigoInternoManualFarmaceutico = value;
    }

    /**
     * Obtiene el valor de la propiedad nombre.
     * 
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * Define el valor de la propiedad nombre.
     * 
     */
    public void setNombre(String value) {
        this.nombre = value;
    }

}
