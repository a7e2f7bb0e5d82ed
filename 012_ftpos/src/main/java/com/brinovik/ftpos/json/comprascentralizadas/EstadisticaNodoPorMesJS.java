/*
 * Describes one node, year and month for a product: the product id plus three monthly integer
 * figures, set in one constructor call on top of the shared node, year and month fields. The
 * product id is converted from Long to String through Util.longToString, the same way the parent
 * stores the node id. Every setter is protected, so code outside the package and subclasses reads
 * the values but cannot change them.
 */
package com.brinovik.ftpos.json.comprascentralizadas;

import com.brinovik.util.Util;

public class EstadisticaNodoPorMesJS extends NodoPorMesJS
{
	private String idProducto;
	/**
	 * All three figures are boxed Integers, so each stays null when the caller passes null, and
	 * unboxing one without a check throws.
	 */
	private Integer diasTrabajadosNodoPorMes;
	private Integer comprasProductoNodoPorMes;
	private Integer ventasProductoNodoPorMes;


	/**
	 * Leaves every field, inherited ones included, null; it is reachable only from subclasses and
	 * code in the same package.
	 */
	protected EstadisticaNodoPorMesJS()
	{
	
	}
	
	public EstadisticaNodoPorMesJS(Long idNodo, Short anio, Short mes, Long idProducto, Integer diasTrabajadosNodoPorMes, Integer comprasProductoNodoPorMes, Integer ventasProductoNodoPorMes)
    {
	    super(idNodo,anio,mes);
	    this.idProducto = Util.longToString(idProducto);
	    this.diasTrabajadosNodoPorMes = diasTrabajadosNodoPorMes;
	    this.comprasProductoNodoPorMes = comprasProductoNodoPorMes;
	    this.ventasProductoNodoPorMes = ventasProductoNodoPorMes;
	    
    }
	
	public String getIdProducto()
	{
		return idProducto;
	}

	protected void setIdProducto(String idProducto)
	{
		this.idProducto = idProducto;
	}

	public Integer getDiasTrabajadosNodoPorMes()
	{
		return diasTrabajadosNodoPorMes;
	}

	protected void setDiasTrabajadosNodoPorMes(Integer diasTrabajadosNodoPorMes)
	{
		this.diasTrabajadosNodoPorMes = diasTrabajadosNodoPorMes;
	}

	public Integer getComprasProductoNodoPorMes()
	{
		return comprasProductoNodoPorMes;
	}

	protected void setComprasProductoNodoPorMes(Integer comprasProductoNodoPorMes)
	{
		this.comprasProductoNodoPorMes = comprasProductoNodoPorMes;
	}

	public Integer getVentasProductoNodoPorMes()
	{
		return ventasProductoNodoPorMes;
	}

	protected void setVentasProductoNodoPorMes(Integer ventasProductoNodoPorMes)
	{
		this.ventasProductoNodoPorMes = ventasProductoNodoPorMes;
	}

	
	
	

}
