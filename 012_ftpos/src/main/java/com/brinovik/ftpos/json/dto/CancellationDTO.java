package com.brinovik.ftpos.json.dto;

/**
 * Cancellation state of an invoice: the one-letter code of Factura.ANULACION and its description.
 */
public class CancellationDTO
{
	String id;
	String description;

	protected CancellationDTO()
	{
	}

	public CancellationDTO( String id, String description )
	{
		this.id = id;
		this.description = description;
	}

	public String getId()
	{
		return id;
	}

	public String getDescription()
	{
		return description;
	}
}
