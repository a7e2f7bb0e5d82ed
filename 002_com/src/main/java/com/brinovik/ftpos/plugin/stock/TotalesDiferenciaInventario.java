/*
 * Holds seven totals with a getter and setter each and no logic; every field is null until set.
 * Instead of the no-movement count, the repeated-unit count and the unchanged sum of the
 * adjustment totals, it has a stockActual count. Its layout matches
 * TotalesRecibirMovimientosDepositos.
 */
package com.brinovik.ftpos.plugin.stock;

public class TotalesDiferenciaInventario {
	
	private String subtipo;	
	private Integer cantidadItems;
	private Integer positivos;
	private Integer negativos;
	/**
	 * An Integer like the other counts, whereas the two sums below are Double.
	 */
	private Integer stockActual;
	private Double sumaPositivos;
	private Double sumaNegativos;

	public String getSubtipo() {
		return subtipo;
	}

	public void setSubtipo(String subtipo) {
		this.subtipo = subtipo;
	}

	public Integer getCantidadItems() {
		return cantidadItems;
	}

	public void setCantidadItems(Integer cantidadItems) {
		this.cantidadItems = cantidadItems;
	}

	public Integer getPositivos() {
		return positivos;
	}

	public void setPositivos(Integer positivos) {
		this.positivos = positivos;
	}

	public Integer getNegativos() {
		return negativos;
	}

	public void setNegativos(Integer negativos) {
		this.negativos = negativos;
	}

	public Integer getStockActual() {
		return stockActual;
	}

	public void setStockActual(Integer stockActual) {
		this.stockActual = stockActual;
	}

	public Double getSumaPositivos() {
		return sumaPositivos;
	}

	public void setSumaPositivos(Double sumaPositivos) {
		this.sumaPositivos = sumaPositivos;
	}

	public Double getSumaNegativos() {
		return sumaNegativos;
	}

	public void setSumaNegativos(Double sumaNegativos) {
		this.sumaNegativos = sumaNegativos;
	}
	
	

}
