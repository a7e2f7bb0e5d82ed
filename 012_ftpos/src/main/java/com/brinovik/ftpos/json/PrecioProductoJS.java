/*
 * Holds one product's price for a provider in a JSON-ready shape. The ids become strings, and the
 * constructor hands every pricing figure to a DetallesPrecioJS.
 */
package com.brinovik.ftpos.json;

import java.math.BigDecimal;

public class PrecioProductoJS {
	private String idProducto;
	private String idProveedor;
	private DetallesPrecioJS detallesPrecio;
	
	public PrecioProductoJS(Long idProducto, Long idProveedor, Boolean oferta,
						    String tipoPrecio, String fechaVigencia,
						    BigDecimal precioBase, BigDecimal dto1, BigDecimal dto2,
						    BigDecimal dto3, BigDecimal dto4, BigDecimal bonificacion1,
						    BigDecimal bonificacion2, BigDecimal unidadesMinimas, String condCompra,
						    String lista, BigDecimal ppp, BigDecimal pvp) {
		// idProducto is converted with toString directly, so it must be non-null, while a null
		// idProveedor simply stays null.
		this.idProducto = idProducto.toString();
		this.idProveedor = idProveedor != null ? idProveedor.toString() : null;
		// Arguments are passed to DetallesPrecioJS in the same order they were received.
		this.detallesPrecio = new DetallesPrecioJS(oferta, tipoPrecio, fechaVigencia, precioBase, dto1, dto2,
												   dto3, dto4, bonificacion1,bonificacion2,unidadesMinimas, condCompra,  lista, ppp, pvp);
	}

	public String getIdProducto() {
		return idProducto;
	}

	protected void setIdProducto(String idProducto) {
		this.idProducto = idProducto;
	}

	public String getIdProveedor() {
		return idProveedor;
	}

	protected void setIdProveedor(String idProveedor) {
		this.idProveedor = idProveedor;
	}

	public DetallesPrecioJS getDetallesPrecio() {
		return detallesPrecio;
	}

	protected void setDetallesPrecio(DetallesPrecioJS detallesPrecio) {
		this.detallesPrecio = detallesPrecio;
	}
	
}
