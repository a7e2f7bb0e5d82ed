/*
 * Records a typed relation from an origin ItemValor to a destination ItemValor, with an optional
 * quantity. equals and hashCode both start from the inherited result and then compare all four
 * fields, each null-safely. Every field has a setter, so changing one after the object is placed
 * in a hash-based collection changes its hash and can make it impossible to find there.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;

import java.math.BigDecimal;

public class ItemValorRelacion extends Basic {
	
	private static final long serialVersionUID = 1694217159823834394L;	
	
	private ItemValor itemValorOrigen;
	
	private ItemValor itemValorDestino;
	
	private BigDecimal cantidad;
	
	private TipoRelacionItem tipoRelacionItem;
	
	
	protected ItemValorRelacion() {
		
	}

	/**
	 * Leaves cantidad null. Use the four-argument constructor when a quantity applies.
	 */
	public ItemValorRelacion(ItemValor itemValorOrigen, ItemValor itemValorDestino, TipoRelacionItem tipoRelacionItem) {
		this.itemValorOrigen = itemValorOrigen;
		this.itemValorDestino = itemValorDestino;
		this.tipoRelacionItem = tipoRelacionItem;
	}
	
	public ItemValorRelacion(ItemValor itemValorOrigen, ItemValor itemValorDestino, BigDecimal cantidad,
			TipoRelacionItem tipoRelacionItem) {
		
		// Reuses the three-argument constructor so the link fields are set in one place, then adds
		// the quantity.
		this(itemValorOrigen, itemValorDestino, tipoRelacionItem);
		this.cantidad = cantidad;
		
	}
	
	public ItemValor getItemValorOrigen() {
		return itemValorOrigen;
	}

	public void setItemValorOrigen(ItemValor itemValorOrigen) {
		this.itemValorOrigen = itemValorOrigen;
	}

	public ItemValor getItemValorDestino() {
		return itemValorDestino;
	}

	public void setItemValorDestino(ItemValor itemValorDestino) {
		this.itemValorDestino = itemValorDestino;
	}

	public BigDecimal getCantidad() {
		return cantidad;
	}

	public void setCantidad(BigDecimal cantidad) {
		this.cantidad = cantidad;
	}

	public TipoRelacionItem getTipoRelacionItem() {
		return tipoRelacionItem;
	}

	public void setTipoRelacionItem(TipoRelacionItem tipoRelacionItem) {
		this.tipoRelacionItem = tipoRelacionItem;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starting from super.hashCode matches equals, which also requires super.equals to agree.
		int result = super.hashCode();
		result = prime * result + ((cantidad == null) ? 0 : cantidad.hashCode());
		result = prime * result + ((itemValorDestino == null) ? 0 : itemValorDestino.hashCode());
		result = prime * result + ((itemValorOrigen == null) ? 0 : itemValorOrigen.hashCode());
		result = prime * result + ((tipoRelacionItem == null) ? 0 : tipoRelacionItem.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Uses an exact class comparison, so an instance of a subclass is never equal to a plain
		// ItemValorRelacion.
		if (getClass() != obj.getClass())
			return false;
		ItemValorRelacion other = (ItemValorRelacion) obj;
		if (cantidad == null) {
			if (other.cantidad != null)
				return false;
		} else if (!cantidad.equals(other.cantidad))
			return false;
		if (itemValorDestino == null) {
			if (other.itemValorDestino != null)
				return false;
		} else if (!itemValorDestino.equals(other.itemValorDestino))
			return false;
		if (itemValorOrigen == null) {
			if (other.itemValorOrigen != null)
				return false;
		} else if (!itemValorOrigen.equals(other.itemValorOrigen))
			return false;
		if (tipoRelacionItem == null) {
			if (other.tipoRelacionItem != null)
				return false;
		} else if (!tipoRelacionItem.equals(other.tipoRelacionItem))
			return false;
		return true;
	}

}
