/*
 * Pairs an item-value id with a product id and compares pairs by both ids, so that existe can tell
 * whether a pair is already in a list of processed pairs.
 */
package com.brinovik.ftpos.commons.preparacion;

import java.util.List;

public class ItemProducto {
    private Long idProducto;
    private Long idItemValor;

    /**
     * Both ids start at 0L, so the comparisons can call equals on them without hitting null.
     */
    public ItemProducto() {
        this.setIdItemValor(0L);
        this.setIdProducto(0L);
    }

    public ItemProducto(Long idItemValor, Long idProducto) {
        this.setIdItemValor(idItemValor);
        this.setIdProducto(idProducto);
    }


    public Long getIdProducto() {
        return idProducto;
    }

    public void setIdProducto(Long idProducto) {
        this.idProducto = idProducto;
    }

    public Long getIdItemValor() {
        return idItemValor;
    }

    public void setIdItemValor(Long idItemValor) {
        this.idItemValor = idItemValor;
    }

    /**
     * Compares the two arguments, not this instance. The ids of p1 must be non-null. A pair
     * matches only when both ids are equal by value, e.g. (5, 9) matches (5, 9) but not (5, 8).
     */
    public boolean equals(ItemProducto p1, ItemProducto p2) {
        if (!p1.getIdItemValor().equals(p2.getIdItemValor())) {
            return false;
        }
        if (!p1.getIdProducto().equals(p2.getIdProducto())) {
            return false;
        }
        return true;
    }

    /**
     * Builds "itemValor-producto" from its arguments alone, e.g. 12 and 7 give "12-7".
     */
    public String toString(Long itemValor, Long producto) {
        StringBuilder builder = new StringBuilder(itemValor.toString());
        builder.append("-");
        builder.append(producto.toString());
        return builder.toString();
    }

    public String toString(ItemProducto pp) {
        StringBuilder builder = new StringBuilder(pp.getIdItemValor().toString());
        builder.append("-");
        builder.append(pp.getIdProducto().toString());
        return builder.toString();
    }

    public boolean existe(List<ItemProducto> productosYaProcesadosPP) {
        for (ItemProducto pp : productosYaProcesadosPP) {
            // A linear scan that passes this as p1, so this object's ids must be non-null.
            if (this.equals(this, pp)) return true;
        }
        return false;
    }

}
