/*
 * Carries an entity's id (held by IdDTO), code, name, short name and type as flat fields for JSON
 * output. The public constructor fills every field in one call. The protected no-argument
 * constructor and the protected setters let subclasses fill the fields one at a time instead.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

/**
 * Base of the entity DTOs: id, code, names and entity type. A null type leaves entityType null.
 */
public class SimpleEntityDTO
	extends IdDTO
{
	String code;
	String name;
	String shortName;
	EntityTypeDTO entityType;

	protected SimpleEntityDTO()
	{
	}

	public SimpleEntityDTO( Long id, String code, String name, String shortName, TipoEntidad entityType )
	{
		super( id );
		this.code = code;
		this.name = name;
		this.shortName = shortName;
		// The domain TipoEntidad is turned into an EntityTypeDTO here, so getEntityType hands out
		// the DTO and never the domain object.
		this.entityType = entityType != null ? new EntityTypeDTO( entityType ) : null;
	}

	public String getCode()
	{
		return code;
	}

	protected void setCode( String code )
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	protected void setName( String name )
	{
		this.name = name;
	}

	public String getShortName()
	{
		return shortName;
	}

	protected void setShortName( String shortName )
	{
		this.shortName = shortName;
	}

	public EntityTypeDTO getEntityType()
	{
		return entityType;
	}

	protected void setEntityType( EntityTypeDTO entityType )
	{
		this.entityType = entityType;
	}
}
