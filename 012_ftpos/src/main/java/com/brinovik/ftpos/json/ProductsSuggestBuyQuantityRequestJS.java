/*
 * Holds the inputs of a suggested-buy-quantity request: node and product id lists plus three
 * Boolean flags. The lists have public setters, while the flags have protected setters, so other
 * packages can set the lists but only read the flags. ProductsSuggestBuyQuantityByVmdRequestJS
 * inherits all five fields.
 */
package com.brinovik.ftpos.json;

import java.util.List;

public class ProductsSuggestBuyQuantityRequestJS 
{
	private List<Long>	 	   idsNodos;
	private List<Long>	 	   idsProductos;
	/**
	 * Each flag is a Boolean rather than a boolean, so null stays distinct from false and is left
	 * for the reader to interpret.
	 */
	private Boolean            considerarStockActual;
	private Boolean            considerarStockPendiente;
	private Boolean            considerarMovimientoEntreSucursales;
	
	/**
	 * Protected, so this class is built only through the package, subclasses or reflection; the
	 * subclass constructor calls it implicitly, leaving all five fields null.
	 */
	protected ProductsSuggestBuyQuantityRequestJS()
	{
	}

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

	public Boolean getConsiderarStockActual() {
		return considerarStockActual;
	}

	protected void setConsiderarStockActual(Boolean considerarStockActual) {
		this.considerarStockActual = considerarStockActual;
	}

	public Boolean getConsiderarStockPendiente() {
		return considerarStockPendiente;
	}

	protected void setConsiderarStockPendiente(Boolean considerarStockPendiente) {
		this.considerarStockPendiente = considerarStockPendiente;
	}

	public Boolean getConsiderarMovimientoEntreSucursales() {
		return considerarMovimientoEntreSucursales;
	}

	protected void setConsiderarMovimientoEntreSucursales(
			Boolean considerarMovimientoEntreSucursales) {
		this.considerarMovimientoEntreSucursales = considerarMovimientoEntreSucursales;
	}

	
}
