/*
 * Names the three exchange files. ArquivoComunicacaoSiTEF maps each one to its fixed path.
 */
package com.brinovik.ftpos.plugin.tef.sitef.modelo;

import java.io.Serializable;

public enum TipoArquivoComunicaoSiTEF implements Serializable {
	REQUISICAO,
	RESPOSTA,
	STATUS;
	
	private static final long serialVersionUID = 1L; 
}
