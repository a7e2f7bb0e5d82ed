/*
 * Abstract base for a node's stock. It keeps the node and the set of MovimientoStock entries that
 * IStock methods work on, while the costing behaviour comes from StockFifo, StockLifo and
 * StockPPP. The constructor stores the given set reference directly, so later changes through that
 * set are seen here.
 */
package com.brinovik.ftweb.stock.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Set;

public abstract class Stock extends Basic implements IStock {
	private static final long serialVersionUID = -7611524623101618053L;
	private Nodo nodo;
	/**
	 * Protected so subclasses can read and replace the movements directly, without going through
	 * the getter.
	 */
	protected Set<MovimientoStock> movimientosStock;

	public static String FIFO = "FIFO";
	public static String LIFO = "LIFO";
	public static String PPP = "PPP";

	public Stock() {
	}

	public Stock(Set<MovimientoStock> movimientoStock, Nodo nodo) {
		this.movimientosStock = movimientoStock;
		this.nodo = nodo;
	}

	@Deprecated
	public static IStock StockFactory(Nodo sede) {
		return null;
	}

	@Override
	public Nodo getNodo() {
		return nodo;
	}

	@Override
	public void setNodo(Nodo sede) {
		this.nodo = sede;
	}

	@Override
	public Set<MovimientoStock> getMovimientosStock() {
		return movimientosStock;
	}

	@Override
	public void setMovimientosStock(Set<MovimientoStock> movimientosStock) {
		this.movimientosStock = movimientosStock;
	}

	/**
	 * Does nothing here; StockPPP's constructor calls it right after the fields are set, so a
	 * subclass override runs at construction.
	 */
	@Override
	public void actualizaCostoActual() {

	}
}
