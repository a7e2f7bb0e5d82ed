package com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element Items of the availability response. The empty type name keeps the schema type
 * anonymous. Within this class the simple name Item means the nested Items1.Item, which shadows
 * the package-level Item, so getItem holds the nested variant.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "item"
})
@XmlRootElement(name = "Items")
public class Items1 {

    // Null until getItem is first called or the unmarshaller adds an entry. Read it through
    // getItem, which never returns null.
    @XmlElement(name = "Item")
    protected List<Item> item;

    /**
     * Gets the value of the item property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Items1.Item }
     *
     *
     */
    public List<Item> getItem() {
        // Created on first access, so an input with no Item elements yields an empty list instead
        // of null. Entries keep the order in which the Item elements appear.
        if (item == null) {
            item = new ArrayList<Item>();
        }
        return this.item;
    }


    /**
     * <p>Clase Java para anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "respuesta",
            "producto",
            "cantidad"
    })
    public static class Item {

        // Inside Items1.Item, Respuesta and Producto resolve to the nested classes declared below,
        // not to package-level types of the same names. required is not enforced on unmarshal, so
        // either may be null.
        @XmlElement(name = "Respuesta", required = true)
        protected Respuesta respuesta;
        @XmlElement(name = "Producto", required = true)
        protected Producto producto;
        // Primitive byte: a missing Cantidad reads as 0, indistinguishable from an explicit 0.
        // Only -128 to 127 fits.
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


        /**
         * <p>Clase Java para anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "itemIdDrogueria",
                "codigoBarras",
                "troquelPami",
                "codigoInternoManualFarmaceutico",
                "nombre"
        })
        public static class Producto {

            // Primitive short: an absent ItemIdDrogueria reads as 0. Values above 32767 do not
            // fit.
            @XmlElement(name = "ItemIdDrogueria")
            protected short itemIdDrogueria;
            // Kept as String, so leading zeros survive; a numeric type would turn 0123 into 123.
            @XmlElement(name = "CodigoBarras")
            protected String codigoBarras;
            // A boxed Byte, unlike itemIdDrogueria, so it is null when TroquelPami is absent.
            // Callers must check for null before unboxing. Range -128 to 127.
            @XmlElement(name = "TroquelPami")
            protected Byte troquelPami;
            // Boxed like troquelPami: null when the element is missing, byte range when present.
            @XmlElement(name = "CodigoInternoManualFarmaceutico")
            protected Byte codigoInternoManualFarmaceutico;
            // required is not enforced when reading, so nombre can be null.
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


        /**
         * <p>Clase Java para anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "resultado",
                "stock",
                "ofertas",
                "errores",
                "observaciones"
        })
        public static class Respuesta {

            // Result is free text, compared as String. This is the only field here marked
            // required, though that is not checked on unmarshal either.
            @XmlElement(name = "Resultado", required = true)
            protected String resultado;
            // Each optional block is null when its element is missing. getStock().getEstado()
            // throws NullPointerException when Stock was absent, so check each block before
            // reading into it.
            @XmlElement(name = "Stock")
            protected Stock stock;
            // This Ofertas holds a single Oferta, while the package-level Ofertas keeps a list.
            @XmlElement(name = "Ofertas")
            protected Ofertas ofertas;
            // This nested Errores, not the package-level one, because the member class shadows the
            // package type inside Items1.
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


            /**
             * <p>Clase Java para anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "error"
            })
            public static class Errores {

                // Exactly one Error. Within this class Error resolves to the nested Errores.Error,
                // not the package-level Error. Repeated Error elements are not collected into a
                // list.
                @XmlElement(name = "Error", required = true)
                protected Error error;

                /**
                 * Obtiene el valor de la propiedad error.
                 *
                 * @return
                 *     possible object is
                 *     {@link Error }
                 *
                 */
                public Error getError() {
                    return error;
                }

                /**
                 * Define el valor de la propiedad error.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link Error }
                 *
                 */
                public void setError(Error value) {
                    this.error = value;
                }


                /**
                 * <p>Clase Java para anonymous complex type.
                 *
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                        "id",
                        "nombre"
                })
                public static class Error {

                    // Bound by FIELD access as element id even without an annotation. It is
                    // primitive, so a missing id reads as 0.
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

            }


            /**
             * <p>Clase Java para anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "observacion"
            })
            public static class Observaciones {

                // The qualified name points at the nested Observacion rather than the
                // package-level class of the same name. Entries keep the order of the Observacion
                // elements.
                @XmlElement(name = "Observacion")
                protected List<Observaciones.Observacion> observacion;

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
                 * {@link Observaciones.Observacion }
                 *
                 *
                 */
                public List<Observaciones.Observacion> getObservacion() {
                    // Created on first access, so an input with no Observacion elements gives an
                    // empty list, never null.
                    if (observacion == null) {
                        observacion = new ArrayList<Observaciones.Observacion>();
                    }
                    return this.observacion;
                }


                /**
                 * <p>Clase Java para anonymous complex type.
                 *
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                        "id",
                        "nombre"
                })
                public static class Observacion {

                    // Bound by FIELD access as element id. A missing id reads as 0, and only
                    // -32768 to 32767 fits.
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

            }


            /**
             * <p>Clase Java para anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "oferta"
            })
            public static class Ofertas {

                // One Oferta per Ofertas here. A second Oferta element is not collected as a list,
                // unlike the package-level Ofertas.
                @XmlElement(name = "Oferta", required = true)
                protected Oferta oferta;

                /**
                 * Obtiene el valor de la propiedad oferta.
                 *
                 * @return
                 *     possible object is
                 *     {@link Oferta }
                 *
                 */
                public Oferta getOferta() {
                    return oferta;
                }

                /**
                 * Define el valor de la propiedad oferta.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link Oferta }
                 *
                 */
                public void setOferta(Oferta value) {
                    this.oferta = value;
                }


                /**
                 * <p>Clase Java para anonymous complex type.
                 *
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                        "codigo",
                        "descripcion",
                        "tipo",
                        "dtoSobrePcioDrog",
                        "terminoDePago",
                        "minimo",
                        "maximo",
                        "topeSemanal"
                })
                public static class Oferta {

                    @XmlElement(name = "Codigo", required = true)
                    protected String codigo;
                    @XmlElement(name = "Descripcion", required = true)
                    protected String descripcion;
                    @XmlElement(name = "Tipo", required = true)
                    protected String tipo;
                    // Primitive byte: an absent DtoSobrePcioDrog reads as 0, the same as an
                    // explicit 0. Range -128 to 127.
                    @XmlElement(name = "DtoSobrePcioDrog")
                    protected byte dtoSobrePcioDrog;
                    // required is not checked on read, so terminoDePago, like codigo, descripcion
                    // and tipo, can be null.
                    @XmlElement(name = "TerminoDePago", required = true)
                    protected String terminoDePago;
                    // minimo is a byte while maximo is an int. For example, 500 fits maximo but
                    // not minimo, whose limit is 127.
                    @XmlElement(name = "Minimo")
                    protected byte minimo;
                    // An absent Maximo reads as 0, so a maximo of 0 may just mean the element was
                    // missing.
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

            }


            /**
             * <p>Clase Java para anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "estado",
                    "descripcion"
            })
            public static class Stock {

                // Primitive byte: a missing Estado reads as 0 and cannot be told apart from an
                // explicit 0. The text is carried by descripcion.
                @XmlElement(name = "Estado")
                protected byte estado;
                @XmlElement(name = "Descripcion", required = true)
                protected String descripcion;

                /**
                 * Obtiene el valor de la propiedad estado.
                 *
                 */
                public byte getEstado() {
                    return estado;
                }

                /**
                 * Define el valor de la propiedad estado.
                 *
                 */
                public void setEstado(byte value) {
                    this.estado = value;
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

            }

        }

    }

}
