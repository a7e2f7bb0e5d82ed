/*
 * Exposes a SubTipoValorCpto as a TypeDTO with its id, name and description, plus its order and
 * main flag.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;

public class ConceptValueSubtypeDTO
	extends TypeDTO
{

	Long order;
	
	/**
	 * A boxed Boolean, so main is null whenever the source returns null, and unboxing it without a
	 * check throws.
	 */
	Boolean main;
	
	protected ConceptValueSubtypeDTO()
	{

	}
	
	public ConceptValueSubtypeDTO( SubTipoValorCpto subtipoValorCpto )
	{
		super( subtipoValorCpto.getId(),
			   subtipoValorCpto.getNombre(), 
			   subtipoValorCpto.getDescripcion() );
		this.order = subtipoValorCpto.getOrden();
		this.main = subtipoValorCpto.getPrincipal();
	}
	
	public Long getOrder()
	{
		return order;
	}

	protected void setOrder( Long order )
	{
		this.order = order;
	}

	public Boolean getMain()
	{
		return main;
	}

	protected void setMain( Boolean main )
	{
		this.main = main;
	}

}
