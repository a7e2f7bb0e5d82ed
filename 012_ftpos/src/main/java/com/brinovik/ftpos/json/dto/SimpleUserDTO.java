/*
 * Reduces a SegUsuario to its id and alias.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.seguridadHiber.model.SegUsuario;

/**
 * A user by id and alias.
 */
public class SimpleUserDTO
	extends IdDTO
{
	String alias;

	protected SimpleUserDTO()
	{
	}

	public SimpleUserDTO( SegUsuario user )
	{
		// Unlike SimpleProductDTO, there is no null check, so the user passed in must not be null.
		super( user.getId() );
		this.alias = user.getAlias();
	}

	public String getAlias()
	{
		return alias;
	}

	protected void setAlias( String alias )
	{
		this.alias = alias;
	}
}
