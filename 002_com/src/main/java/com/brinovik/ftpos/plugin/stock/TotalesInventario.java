/*
 * Pairs a fabricante string with an Integer item count in a plain bean whose two fields stay null
 * until their setters run.
 */
package com.brinovik.ftpos.plugin.stock;

public class TotalesInventario {

	private String fabricante;
	private Integer cantidadItems;

	public String getFabricante() {
		return fabricante;
	}

	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}

	public Integer getCantidadItems() {
		return cantidadItems;
	}

	public void setCantidadItems(Integer cantidadItems) {
		this.cantidadItems = cantidadItems;
	}

}
