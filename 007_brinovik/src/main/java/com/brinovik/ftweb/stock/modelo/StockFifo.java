/*
 * Abstract stock with the FIFO name that only passes the movements and node up to Stock; it adds
 * no ordering or costing of its own.
 */
package com.brinovik.ftweb.stock.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Set;

public abstract class StockFifo extends Stock {
	private static final long serialVersionUID = -5958381342167566096L;

	public StockFifo(){
	}
	
	public StockFifo(Set<MovimientoStock> movimientoStock, Nodo nodo){
		super(movimientoStock, nodo);
	}
	

}
