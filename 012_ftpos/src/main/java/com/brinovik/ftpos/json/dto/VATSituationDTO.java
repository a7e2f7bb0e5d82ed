/*
 * Copies a VAT situation's id, name and description into the parent type DTO and adds no other
 * fields.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.valores.modelo.SituacionIVA;

public class VATSituationDTO extends TypeDTO{

	protected VATSituationDTO() {
		super();
	}
	
	public VATSituationDTO(SituacionIVA vatSituation){
		super(vatSituation.getId(),vatSituation.getNombre(),vatSituation.getDescripcion());
	}
}
