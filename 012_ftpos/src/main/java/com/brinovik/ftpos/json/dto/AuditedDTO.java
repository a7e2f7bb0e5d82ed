/*
 * Adds audit data to the id that IdDTO carries: who created and who last modified a BasicNodo, and
 * when. The converting constructor takes the two Calendar dates as the node returns them. It wraps
 * each user in a SimpleUserDTO only when that user is non-null.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.app.manager.BasicNodo;

import java.util.Calendar;

public class AuditedDTO
	extends IdDTO
{

	SimpleUserDTO creationUser;
	
	SimpleUserDTO modificationUser;
	
	Calendar creationDate;
	
	Calendar modificationDate;
	
	protected AuditedDTO()
	{

	}
	
	public AuditedDTO( BasicNodo basicNodo )
	{
		super( basicNodo.getId() );
		this.creationDate = basicNodo.getFechaCreacion();
		this.modificationDate = basicNodo.getFechaModificacion();
		// A missing creation or modification user leaves its field null. The setters here are
		// public, unlike most sibling DTOs, so callers may overwrite any audit field after
		// construction.
		this.creationUser = basicNodo.getObjUsuarioCreacion() != null ? new SimpleUserDTO( basicNodo.getObjUsuarioCreacion() ) : null;
		this.modificationUser = basicNodo.getObjUsuarioModificacion() != null ? new SimpleUserDTO( basicNodo.getObjUsuarioModificacion() ) : null;
	}
	
	public SimpleUserDTO getCreationUser()
	{
		return creationUser;
	}

	public void setCreationUser( SimpleUserDTO creationUser )
	{
		this.creationUser = creationUser;
	}

	public SimpleUserDTO getModificationUser()
	{
		return modificationUser;
	}

	public void setModificationUser( SimpleUserDTO modificationUser )
	{
		this.modificationUser = modificationUser;
	}

	public Calendar getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate( Calendar creationDate )
	{
		this.creationDate = creationDate;
	}

	public Calendar getModificationDate()
	{
		return modificationDate;
	}

	public void setModificationDate( Calendar modificationDate )
	{
		this.modificationDate = modificationDate;
	}

}
