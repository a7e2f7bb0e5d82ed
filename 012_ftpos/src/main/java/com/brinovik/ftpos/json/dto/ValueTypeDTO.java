/*
 * Copies a value type's id, name and description into the parent type DTO and adds nothing else.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

public class ValueTypeDTO extends TypeDTO {

	protected ValueTypeDTO() {
		super();
	}
	
	public ValueTypeDTO(TipoValor valueType) {
		super(valueType.getId(), valueType.getNombre(), valueType.getDescripcion());
	}

}
