/*
 * Adds a product id and an integer quantity to the node, year and month record; the product id,
 * like the node id, is stored as the String that Util.longToString returns.
 */
package com.brinovik.ftpos.json.comprascentralizadas;

import com.brinovik.util.Util;

public class ProductoNodoPorMesJS extends NodoPorMesJS
{
	private String idProducto;
	private Integer cantidad;
	
	protected ProductoNodoPorMesJS()
	{
	
	}
	
	public ProductoNodoPorMesJS(Long idNodo, Short anio, Short mes, Long idProducto, Integer cantidad)
    {
	    super(idNodo,anio,mes);
	    this.idProducto = Util.longToString(idProducto);
	    this.cantidad = cantidad;
    }
	
	public String getIdProducto() {
		return idProducto;
	}

	protected void setIdProducto(String idProducto) {
		this.idProducto = idProducto;
	}


	public Integer getCantidad() {
		return cantidad;
	}

	/**
	 * Protected like the other setters, so only subclasses and code in this package can change the
	 * quantity after construction.
	 */
	protected void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}
	
	

}
