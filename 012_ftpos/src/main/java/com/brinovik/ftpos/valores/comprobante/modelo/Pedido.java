/*
 * Valor subtype that reads the inherited entity as the supplier and the inherited item set as
 * ItemPedido elements, adding no state.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.util.Set;

/**
 * Modela un pedido a un proveedor.
 * 
 *
 */
public class Pedido extends Valor {
	

	private static final long serialVersionUID = 4644469750327140263L;
	
	public EntidadThin getProveedor(){
		return  getEntidadThin();
	}
	
	public void setProveedor(EntidadThin _proveedor){
		setEntidad(_proveedor);
	}
	
	/**
	 * The cast is unchecked, so a wrong element type fails only when an element is read as
	 * ItemPedido.
	 */
	@SuppressWarnings("unchecked")
	public Set<ItemPedido> getItemsPedido(){
		return (Set<ItemPedido>) super.getItemsValor();
	}

	
}
