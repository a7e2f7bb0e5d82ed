package com.brinovik.ftpos.plugin.tef.modelo;

import java.io.Serializable;

/**
 * Enum constants serialize by name, so renaming one breaks stored requests. New requests start at
 * A_ENVIAR.
 */
public enum EstadoRequisicaoTEF implements Serializable {
	/**
	 * Define o estado de integração com financeiro.
	 * */
	A_ENVIAR, ENVIADO, RECEBIDO;

	private static final long serialVersionUID = 1L;

}
