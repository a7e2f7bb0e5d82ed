package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

/**
 * A product by id and name. A null product leaves both null.
 */
public class SimpleProductDTO
	extends IdDTO
{
	String name;

	protected SimpleProductDTO()
	{
	}

	public SimpleProductDTO( Producto product )
	{
		super( product != null ? product.getId() : null );
		this.name = product != null ? product.getNombre() : null;
	}

	public String getName()
	{
		return name;
	}

	protected void setName( String name )
	{
		this.name = name;
	}
}
