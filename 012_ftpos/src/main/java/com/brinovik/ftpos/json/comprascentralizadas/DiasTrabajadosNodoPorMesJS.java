/*
 * Extends the node, year and month record with one integer count, set by the public constructor;
 * its setter is protected, so outside callers can only read it.
 */
package com.brinovik.ftpos.json.comprascentralizadas;

public class DiasTrabajadosNodoPorMesJS extends NodoPorMesJS
{
    private Integer cantidad;
	
	protected DiasTrabajadosNodoPorMesJS()
	{
	
	}
	
	public DiasTrabajadosNodoPorMesJS(Long idNodo, Short anio, Short mes, Integer cantidad)
    {
	    super(idNodo,anio,mes);
	    this.cantidad = cantidad;
    }


	public Integer getCantidad() {
		return cantidad;
	}

	protected void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}
	

}
