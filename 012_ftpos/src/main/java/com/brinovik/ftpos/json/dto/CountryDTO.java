/*
 * Reduces a Pais to its id, held in IdDTO, and its name; the name setter is protected, so other
 * code only reads it.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.modelo.Pais;

public class CountryDTO
	extends IdDTO
{

	String name;
	
	protected CountryDTO()
	{

	}
	
	public CountryDTO( Pais country )
	{
		super( country.getId() );
		this.name = country.getNombre();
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
