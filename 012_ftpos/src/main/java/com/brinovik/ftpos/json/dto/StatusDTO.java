/*
 * Reduces either of two status models, Estado or EstadoValor, to the id, name and description the
 * parent type DTO holds. Both constructors copy the same three fields.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.modelo.Estado;

public class StatusDTO extends TypeDTO {

	protected StatusDTO() {
		super();
	}

	public StatusDTO(Estado status) {
		super(status.getId(), status.getNombre(), status.getDescripcion());
	}

	public StatusDTO(EstadoValor valueStatus) {
		super(valueStatus.getId(), valueStatus.getNombre(), valueStatus.getDescripcion());
	}
}
