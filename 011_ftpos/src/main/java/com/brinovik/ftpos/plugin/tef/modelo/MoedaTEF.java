package com.brinovik.ftpos.plugin.tef.modelo;

import java.io.Serializable;

/**
 * Moeda da transação, enviada no campo 004-000 da requisição SiTEF pelo seu código.
 */
public enum MoedaTEF implements Serializable {
	REAL("0");

	private final String codigo;

	private MoedaTEF(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
