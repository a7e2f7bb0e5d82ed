/*
 * Maps a node model to the shared entity fields plus its hierarchical code.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

public class SimpleNodeDTO extends SimpleEntityDTO{
	
	String hierarchicalCode;

	protected SimpleNodeDTO() {
		super();
	}
	
	public SimpleNodeDTO(Nodo node) {
		// The short name is read through getNombreCortoNodo, unlike the getNombreCorto used by the
		// other entity mappings here.
		super(node.getId(), node.getCodigo(), node.getNombre(), node.getNombreCortoNodo(), node.getTipoEntidad());
		this.hierarchicalCode=node.getCodigoJerarquico();
	}

	/**
	 * @return the hierarchicalCode
	 */
	public String getHierarchicalCode() {
		return hierarchicalCode;
	}

	/**
	 * @param hierarchicalCode the hierarchicalCode to set
	 */
	public void setHierarchicalCode(String hierarchicalCode) {
		this.hierarchicalCode = hierarchicalCode;
	}
}
