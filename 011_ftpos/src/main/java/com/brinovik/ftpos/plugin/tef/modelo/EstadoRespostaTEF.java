package com.brinovik.ftpos.plugin.tef.modelo;

import java.io.Serializable;

/**
 * Estado da resposta a uma requisição TEF. Uma resposta nasce NAO_RECEBIDO; fica SUCESSO quando o
 * arquivo de resposta do gerenciador foi lido e ERRO quando a requisição não pôde ser enviada.
 */
public enum EstadoRespostaTEF implements Serializable {
	NAO_RECEBIDO, SUCESSO, ERRO;
}
