package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Objects;

/**
 * Base of the DTOs that carry an id. Two DTOs of the same class are equal when their ids are.
 */
public class IdDTO
{
	@JsonFormat(shape = JsonFormat.Shape.STRING)
	Long id;

	protected IdDTO()
	{
	}

	public IdDTO( Long id )
	{
		this.id = id;
	}

	public Long getId()
	{
		return id;
	}

	protected void setId( Long id )
	{
		this.id = id;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode( id );
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		if ( obj == null || getClass() != obj.getClass() )
		{
			return false;
		}
		return Objects.equals( id, ( (IdDTO) obj ).id );
	}
}
