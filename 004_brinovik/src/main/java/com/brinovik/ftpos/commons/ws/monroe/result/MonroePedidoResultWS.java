/*
 * Data model for the reply to an order request, bound by JAXB and read by Jackson. The root holds
 * one RespuestaSolicitudPedido. That object carries an order-level Respuesta, with a Pedido state,
 * and a list of per-product Items. Each Item has its own Item.Respuesta, a Producto, a requested
 * amount and message lists. Every class uses XmlAccessType.NONE, so only fields marked @XmlElement
 * are bound. Every leaf value, quantities included, is stored as a String and never parsed here.
 */
package com.brinovik.ftpos.commons.ws.monroe.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonroePedidoResultWS {

    public static final String OK = "TRUE";
    public static final String FALSE = "FALSE";

    /**
     * Single wrapper for the whole reply; nothing here creates it, so it stays null until a binder
     * or setter fills it.
     */
    @XmlElement
    private RespuestaSolicitudPedido RespuestaSolicitudPedido;

    /**
     * The qualified return type names the nested class; the field spelled the same way is a
     * separate member.
     */
    public MonroePedidoResultWS.RespuestaSolicitudPedido getRespuestaSolicitudPedido() {
        return RespuestaSolicitudPedido;
    }

    public void setRespuestaSolicitudPedido(MonroePedidoResultWS.RespuestaSolicitudPedido respuestaSolicitudPedido) {
        RespuestaSolicitudPedido = respuestaSolicitudPedido;
    }

    /**
     * Body of the reply, pairing one order-level outcome with the per-product lines.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static class RespuestaSolicitudPedido{

        @XmlElement
        private Respuesta Respuesta;

        /**
         * getItems returns this reference as is, with no lazy creation, so callers must handle
         * null before iterating.
         */
        @XmlElement
        private List<Item> items;

        /**
         * Qualified to select the top-level Respuesta (Resultado plus Pedido), not Item.Respuesta,
         * whose fields differ.
         */
        public MonroePedidoResultWS.Respuesta getRespuesta() {
            return Respuesta;
        }

        public void setRespuesta(MonroePedidoResultWS.Respuesta respuesta) {
            Respuesta = respuesta;
        }

        public List<Item> getItems() {
            return items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }
    }

    /**
     * Order-level outcome, made of the Resultado text and the Pedido whose Estado the reply
     * reports.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static class Respuesta {

        @XmlElement
        protected String Resultado;
        @XmlElement
        protected Pedido Pedido;

        public String getResultado() {
            return Resultado;
        }

        public void setResultado(String resultado) {
            Resultado = resultado;
        }

        public Pedido Pedido() {
            return Pedido;
        }

        public void setPedido(Pedido pedido) {
            Pedido = pedido;
        }
    }

    /**
     * One product line: the product, the requested amount as text, its own outcome, and two lists
     * of plain-text messages.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static class Item {

        /**
         * Typed as the nested Item.Respuesta below, which carries an accepted amount and a
         * rejection reason instead of a Pedido.
         */
        @XmlElement
        protected Item.Respuesta Respuesta;

        @XmlElement
        protected Producto Producto;

        /**
         * Kept as text, so comparing it with CantidadAceptada as numbers needs parsing by the
         * caller.
         */
        @XmlElement
        protected String CantidadRequerida;


        /**
         * The getters return both message lists by reference and may return null; the setters
         * replace the whole list.
         */
        @XmlElement
        private List<String> observaciones;

        @XmlElement
        private List<String> errores;


        public Item.Respuesta getRespuesta() {
            return Respuesta;
        }

        public void setRespuesta(Item.Respuesta respuesta) {
            Respuesta = respuesta;
        }

        public Producto getProducto() {
            return Producto;
        }

        public void setProducto(Producto producto) {
            Producto = producto;
        }

        public String getCantidadRequerida() {
            return CantidadRequerida;
        }

        public void setCantidadRequerida(String cantidadRequerida) {
            CantidadRequerida = cantidadRequerida;
        }

        public List<String> getObservaciones() {
            return observaciones;
        }

        public void setObservaciones(List<String> observaciones) {
            this.observaciones = observaciones;
        }

        public List<String> getErrores() {
            return errores;
        }

        public void setErrores(List<String> errores) {
            this.errores = errores;
        }

        /**
         * Per-line outcome; inside Item, the simple name Respuesta resolves to this class rather
         * than the top-level one.
         */
        @XmlAccessorType(XmlAccessType.NONE)
        public static class Respuesta {

            @XmlElement
            protected String Resultado;
            @XmlElement
            protected String CantidadAceptada;
            /**
             * Reason object with an id and a Descripcion; it stays null unless something sets it.
             */
            @XmlElement
            protected MotivoNoAceptacion MotivoNoAceptacion;

            public String getResultado() {
                return Resultado;
            }

            public void setResultado(String resultado) {
                Resultado = resultado;
            }

            public String getCantidadAceptada() {
                return CantidadAceptada;
            }

            public void setCantidadAceptada(String cantidadAceptada) {
                CantidadAceptada = cantidadAceptada;
            }

            public MotivoNoAceptacion getMotivoNoAceptacion() {
                return MotivoNoAceptacion;
            }

            public void setMotivoNoAceptacion(MotivoNoAceptacion motivoNoAceptacion) {
                MotivoNoAceptacion = motivoNoAceptacion;
            }
        }
    }

    /**
     * Holds only the order's Estado text.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static class Pedido {

        @XmlElement
        protected String Estado;


        public String getEstado() {
            return Estado;
        }

        public void setEstado(String estado) {
            Estado = estado;
        }
    }

    /**
     * Product identity as three strings (drogueria item id, barcode and name), none of them parsed
     * or checked here.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static class Producto {

        @XmlElement
        protected String ItemIdDrogueria;
        @XmlElement
        protected String CodigoBarras;
        @XmlElement
        protected String Nombre;

        public String getItemIdDrogueria() {
            return ItemIdDrogueria;
        }

        public void setItemIdDrogueria(String itemIdDrogueria) {
            ItemIdDrogueria = itemIdDrogueria;
        }

        public String getCodigoBarras() {
            return CodigoBarras;
        }

        public void setCodigoBarras(String codigoBarras) {
            CodigoBarras = codigoBarras;
        }

        public String getNombre() {
            return Nombre;
        }

        public void setNombre(String nombre) {
            Nombre = nombre;
        }
    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static class MotivoNoAceptacion {

        @XmlElement
        protected String id;
        @XmlElement
        protected String Descripcion;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescripcion() {
            return Descripcion;
        }

        public void setDescripcion(String descripcion) {
            Descripcion = descripcion;
        }
    }


}
