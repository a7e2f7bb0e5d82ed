/*
 * Holds a type's id (through IdDTO), its name and its description. Subclasses fill it either with
 * the full constructor or with the protected no-argument constructor and then the setters.
 */
package com.brinovik.ftpos.json.dto;

/**
 * Base of the type DTOs: id, name and description.
 */
public class TypeDTO
	extends IdDTO
{
	String name;
	String description;

	protected TypeDTO()
	{
	}

	public TypeDTO( Long id, String name, String description )
	{
		super( id );
		this.name = name;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	protected void setName( String name )
	{
		this.name = name;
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
