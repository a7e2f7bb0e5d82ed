/*
 * Builds a TypeDTO from an operation type, passing its id, name and description in that order.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

public class OperationTypeDTO extends TypeDTO {

	protected OperationTypeDTO() {
		super();
	}

	public OperationTypeDTO(TipoOperacion tipoValor) {
		super(tipoValor.getId(), tipoValor.getNombre(), tipoValor.getDescripcion());
	}
}
