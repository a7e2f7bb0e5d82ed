/*
 * Declares what a TEF card controller offers the point of sale: preparing and checking
 * communication, paying a list of card instalments, finalizing or cancelling pending transactions,
 * opening administration, and returning a user message per message kind.
 */
package com.brinovik.ftpos.plugin.tef.service;

import com.brinovik.ftpos.plugin.tef.exception.TEFException;
import com.brinovik.ftpos.plugin.tef.util.EnumMensagemTEF;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;

import java.util.List;

public interface ITEFController {

	boolean finalizarTransacoesTEF(boolean sucesso) throws IllegalArgumentException, Exception;

	boolean cancelarTransacoesPendentes() throws IllegalArgumentException, Exception;

	boolean abrirAdministracaoTEF() throws Exception;

	void prepararOperacao() throws TEFException, Exception;

	boolean verificarComunicacaoTEF() throws Exception, TEFException;

	boolean realizarPagamentoCartao(List<CuotaTarjeta> totalDue) throws Exception;

	String getMensagemTEF(EnumMensagemTEF operacaoTEF);

}
