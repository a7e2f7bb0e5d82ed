/*
 * Maps a TipoEntidad onto TypeDTO's id, name and description without adding fields of its own.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

public class EntityTypeDTO
	extends TypeDTO
{

	public EntityTypeDTO()
	{

	}
	
	public EntityTypeDTO( TipoEntidad entityType )
	{
		super( entityType.getId(), entityType.getNombre(), entityType.getDescripcion() );
	}
	
}
