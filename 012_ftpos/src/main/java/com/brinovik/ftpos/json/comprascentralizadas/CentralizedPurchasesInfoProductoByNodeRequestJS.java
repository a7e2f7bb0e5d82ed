/*
 * Plain bean holding node ids, product ids, a date range and one flag. Getters and setters are
 * public, so any field can be set on its own. Nothing checks that the lists are non-empty or that
 * the start date comes before the end date.
 */
package com.brinovik.ftpos.json.comprascentralizadas;

import java.util.List;

/**
 * Request for the per-node, per-month movement statistics of some products. The dates travel as
 * dd/MM/yyyy text.
 */
public class CentralizedPurchasesInfoProductoByNodeRequestJS
{
	/**
	 * Null until set; an empty list is kept as given.
	 */
	private List<Long> idsNodos;
	private List<Long> idsProductos;
	private String fechaDesde;
	private String fechaHasta;
	/**
	 * Primitive, so it reads false unless set to true.
	 */
	private boolean considerarMovimientoEntreSucursales;

	public List<Long> getIdsNodos() {
		return idsNodos;
	}

	public void setIdsNodos(List<Long> idsNodos) {
		this.idsNodos = idsNodos;
	}

	public List<Long> getIdsProductos() {
		return idsProductos;
	}

	public void setIdsProductos(List<Long> idsProductos) {
		this.idsProductos = idsProductos;
	}

	public String getFechaDesde() {
		return fechaDesde;
	}

	public void setFechaDesde(String fechaDesde) {
		this.fechaDesde = fechaDesde;
	}

	public String getFechaHasta() {
		return fechaHasta;
	}

	public void setFechaHasta(String fechaHasta) {
		this.fechaHasta = fechaHasta;
	}

	public boolean isConsiderarMovimientoEntreSucursales() {
		return considerarMovimientoEntreSucursales;
	}

	public void setConsiderarMovimientoEntreSucursales(boolean considerarMovimientoEntreSucursales) {
		this.considerarMovimientoEntreSucursales = considerarMovimientoEntreSucursales;
	}
}
