/*
 * Enumerates four document states, each carrying a readable label returned by getDescricao.
 */
package com.brinovik.ftpos.nfe.enums;

public enum StatusNFe {
	PENDENTE("Pendente"),
	REJEITADA("Rejeitada"),
	AUTORIZADA("Autorizada"),
	CANCELADA("Cancelada");
	
	private String descricao;

	StatusNFe(String desc) {
		this.descricao = desc;
	}
	
	public String getDescricao() {
		return descricao;
	}
}
