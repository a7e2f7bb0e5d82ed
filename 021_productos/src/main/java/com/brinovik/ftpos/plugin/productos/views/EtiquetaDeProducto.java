/*
 * Holds the five text values of one product label: product, price, legend, barcode and price
 * without tax. All are final and set once by the constructor, which stores whatever it is given,
 * null included; the getters return them unchanged.
 */
package com.brinovik.ftpos.plugin.productos.views;

public class EtiquetaDeProducto {
	private final String producto;
	private final String precio;
	private final String leyenda;
	private final String barcode;
	private final String precioSinImpuesto;

	public EtiquetaDeProducto(String producto, String precio, String leyenda, String barcode, String precioSinImpuesto) {
		super();
		this.producto = producto;
		this.precio = precio;
		this.leyenda = leyenda;
		this.barcode = barcode;
		this.precioSinImpuesto = precioSinImpuesto;
	}

	public String getProducto() {
		return producto;
	}

	public String getPrecio() {
		return precio;
	}

	public String getLeyenda() {
		return leyenda;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getPrecioSinImpuesto() {
		return precioSinImpuesto; 
	}
}
