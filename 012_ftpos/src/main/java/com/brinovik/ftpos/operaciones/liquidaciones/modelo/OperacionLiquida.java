/*
 * Abstract operation that forwards its liquidation items to the comprobante, and its state to the
 * operation's comprobante value. It adds a flag for automatic item search and a set of items
 * queued for removal.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Set;
import java.util.TreeSet;

public abstract class OperacionLiquida extends Operacion {

	private Boolean autoSearchItems = Boolean.FALSE;
	
	/**
	 * TreeSet with no comparator orders by natural ordering, so elements must be Comparable or add
	 * throws ClassCastException.
	 */
	protected Set<ItemLiquidacion> itemsLiquidacionARemover = new TreeSet<ItemLiquidacion>();
	
	public OperacionLiquida (){
	}
	
	public Boolean getAutoSearchItems() {
		return autoSearchItems;
	}

	public void setAutoSearchItems(Boolean autoSearchItems) {
		this.autoSearchItems = autoSearchItems;
	}

	/**
	 * Maps the flag to 1 or 0; setting it to null makes this throw NullPointerException on
	 * unboxing.
	 */
	public int getAutoSearchItemsSQL(){
		return autoSearchItems ? 1:0;
	}
	public Set<ItemLiquidacion> getItemsLiquidacion(){
		return getComprobante().getItemsLiquidacion();
	}
	
	public void setEstado(EstadoValor estado) {
		this.getOperacionValorComprobante().setEstado(estado);
	}

	public EstadoValor getEstado() {
		return this.getOperacionValorComprobante().getEstado();
	}


}
