/*
 * Abstract stock with the PPP name that passes the movements and node to Stock and then calls
 * actualizaCostoActual straight away, so the current cost is set as part of construction.
 */
package com.brinovik.ftweb.stock.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Set;

public abstract class StockPPP extends Stock {

	private static final long serialVersionUID = 712730818442122692L;

	
	public StockPPP() {
	}

	public StockPPP(Set<MovimientoStock> movimientoStock, Nodo nodo) {
		super(movimientoStock, nodo);
		this.actualizaCostoActual();
	}
	
}
