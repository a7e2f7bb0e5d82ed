package com.brinovik.ftpos.commons.etiquetas;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.math.BigDecimal;

/**
 * Línea de un pedido de impresión de etiquetas de góndola: un producto con
 * su precio de lista y la cantidad de etiquetas a emitir.
 */
public class LineaEtiqueta {

    private final Producto producto;
    private final BigDecimal precioLista;
    private final int copias;

    /**
     * Product and list price are required. copias is stored unchecked, so zero or negative counts
     * reach callers exactly as given.
     */
    public LineaEtiqueta(Producto producto, BigDecimal precioLista, int copias) {
        if (producto == null) throw new IllegalArgumentException("producto no puede ser null");
        if (precioLista == null) throw new IllegalArgumentException("precioLista no puede ser null");
        this.producto = producto;
        this.precioLista = precioLista;
        this.copias = copias;
    }

    public Producto getProducto() {
        return producto;
    }

    public BigDecimal getPrecioLista() {
        return precioLista;
    }

    public int getCopias() {
        return copias;
    }
}
