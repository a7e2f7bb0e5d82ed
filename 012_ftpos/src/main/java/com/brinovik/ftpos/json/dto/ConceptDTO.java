/*
 * Turns a ValorConcepto into a type DTO for its concept, adding the concept's value subtype and
 * the amount.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;

public class ConceptDTO
	extends TypeDTO 
{

	ConceptValueSubtypeDTO conceptValueSubtype;
	
	BigDecimal amount;
	
	protected ConceptDTO()
	{

	}
	
	public ConceptDTO( ValorConcepto valorConcepto )
	{
		// The id, name and description passed to TypeDTO all come from
		// getSubTipoValorCpto().getConcepto(); a null subtype or concept throws
		// NullPointerException here.
		super( valorConcepto.getSubTipoValorCpto().getConcepto().getId(), 
		   valorConcepto.getSubTipoValorCpto().getConcepto().getNombre(), 
		   valorConcepto.getSubTipoValorCpto().getConcepto().getDescripcion() );
		this.conceptValueSubtype = new ConceptValueSubtypeDTO( valorConcepto.getSubTipoValorCpto() );
		this.amount = valorConcepto.getMonto();
	}
	
	public ConceptValueSubtypeDTO getConceptValueSubtype()
	{
		return conceptValueSubtype;
	}

	protected void setConceptValueSubtype( ConceptValueSubtypeDTO conceptValueSubtype )
	{
		this.conceptValueSubtype = conceptValueSubtype;
	}

	public BigDecimal getAmount()
	{
		return amount;
	}

	protected void setAmount( BigDecimal amount )
	{
		this.amount = amount;
	}

}
