/*
 * Root XML element for an order pending reception: a list of ItemValorPedido entries plus node,
 * supplier, order number, user and invocation-origin text, all six bound as elements. There is no
 * declared constructor, so Java supplies the public no-argument one that JAXB uses, and every
 * field starts null. ResultadoPedidoPendienteWS carries an instance of this class back in its
 * result.
 */
package com.brinovik.ftweb.ws.model.pedidoPendiente;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class PedidoPendienteDeRecepcionWS {

    @XmlElement
    protected List<ItemValorPedido> productos;
    @XmlElement
    protected String nodo;
    @XmlElement
    protected String proveedor;
    @XmlElement
    protected String numeroPedido;
    @XmlElement
    protected String usuario;
    /**
     * Public unlike the other fields, so callers may set it directly or through the setter; the
     * annotation binds it either way.
     */
    @XmlElement
    public String datosOrigenInvocacion;



    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<ItemValorPedido> getProductos() {
        return productos;
    }

    public void setProductos(List<ItemValorPedido> productos) {
        this.productos = productos;
    }

    public String getNodo() {
        return nodo;
    }

    public void setNodo(String nodo) {
        this.nodo = nodo;
    }

    public String getProveedor() {
        return proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getDatosOrigenInvocacion() {
        return datosOrigenInvocacion;
    }

    public void setDatosOrigenInvocacion(String datosOrigenInvocacion) {
        this.datosOrigenInvocacion = datosOrigenInvocacion;
    }

    @Override
    public String toString() {
        // Skips null fields and puts a space before each present one, e.g. nodo N1 and usuario u
        // give PedidoPendienteDeRecepcionWS [ nodo=N1 usuario=u]; productos print through the
        // list's own toString.
        return new StringBuilder("PedidoPendienteDeRecepcionWS [")
                .append(this.nodo != null? " nodo=" + this.nodo :"")
                .append(this.proveedor != null?" proveedor=" + this.proveedor: "")
                .append(this.numeroPedido != null?" numeroPedido=" + this.numeroPedido:"")
                .append(this.usuario != null?" usuario=" + this.usuario:"")
                .append(this.productos != null?" productos=" + this.productos.toString():"")
                .append(this.datosOrigenInvocacion != null?" datosOrigenInvocacion=" + this.datosOrigenInvocacion:"")
                .append("]")
                .toString();
    }
}
