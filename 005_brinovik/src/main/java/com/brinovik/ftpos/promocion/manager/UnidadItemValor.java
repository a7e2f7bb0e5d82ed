/*
 * Represents one unit of a sale line: an item value paired with a unit number starting at 1, plus
 * a promotion-usage element that is assigned later through its setter. Equality and hashing use
 * only the unit number and the item's occurrence number. Two units are therefore equal when they
 * share both values, whatever else their items hold.
 */
package com.brinovik.ftpos.promocion.manager;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.valores.modelo.ItemValor;

public class UnidadItemValor {
	private final ItemValor itemValor;
	private final short unidad;
	private IPromoUsoElemento<? extends Basic> promoUsoElemento;

    public UnidadItemValor(ItemValor itemValor, short unidad) {
        this.itemValor = itemValor;
        this.unidad = unidad;
    }

    public ItemValor getItemValor() {
        return itemValor;
    }

    public short getUnidad() {
        return unidad;
    }

    public Short getNumeroOcurrencia() {
        return itemValor.getNumeroOcurrencia();
    }

    public ProductoBase getProducto() {
        return itemValor.getProducto();
    }

    public IPromoUsoElemento<? extends Basic> getPromoUsoElemento() {
        return promoUsoElemento;
    }

    public void setPromoUsoElemento(IPromoUsoElemento<? extends Basic> promoUsoElemento) {
        this.promoUsoElemento = promoUsoElemento;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // A Short hashes to its own value, so unit 2 of occurrence 3 gives 31 * (2 + 3) = 155; a
        // null occurrence number contributes 0.
        result = prime * (new Short(unidad).hashCode() + (getNumeroOcurrencia()!= null ? getNumeroOcurrencia().hashCode() : 0 ));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        UnidadItemValor other = (UnidadItemValor) obj;
        // The primitive unit is compared first, then the occurrence numbers are compared as Short
        // objects by value.
        if (unidad != other.unidad) return false;
        if (!getNumeroOcurrencia().equals(other.getNumeroOcurrencia())) return false;
        return true;
    }
}
