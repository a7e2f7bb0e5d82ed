/*
 * Copies id, name and number from an Asiento. Equality is inherited from IdDTO, so only the id and
 * the exact class count.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.contabilidad.modelo.Asiento;

/**
 * A journal record by id, name and number, without its entries.
 */
public class SimpleAccountingJournalRecordDTO
	extends IdDTO
{
	String name;
	Long number;

	protected SimpleAccountingJournalRecordDTO()
	{
	}

	public SimpleAccountingJournalRecordDTO( Asiento entry )
	{
		// entry must not be null, since its getId is called before anything else.
		super( entry.getId() );
		this.name = entry.getNombre();
		this.number = entry.getNumero();
	}

	public String getName()
	{
		return name;
	}

	protected void setName( String name )
	{
		this.name = name;
	}

	public Long getNumber()
	{
		return number;
	}

	protected void setNumber( Long number )
	{
		this.number = number;
	}
}
