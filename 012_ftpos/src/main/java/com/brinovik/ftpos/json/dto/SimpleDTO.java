/*
 * Because equality comes from IdDTO, two instances with the same id are equal even when their
 * descriptions differ.
 */
package com.brinovik.ftpos.json.dto;

/**
 * An id with its description.
 */
public class SimpleDTO
	extends IdDTO
{
	String description;

	protected SimpleDTO()
	{
	}

	public SimpleDTO( Long id, String description )
	{
		super( id );
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	protected void setDescription( String description )
	{
		this.description = description;
	}
}
