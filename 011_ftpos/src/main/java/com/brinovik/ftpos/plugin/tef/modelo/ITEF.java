package com.brinovik.ftpos.plugin.tef.modelo;

import com.brinovik.ftpos.plugin.tef.exception.TEFException;
import com.brinovik.ftpos.plugin.tef.util.EnumMensagemTEF;

/**
 * Contract for a TEF integration. TEF supplies the printing and cancel steps, and subclasses
 * supply the rest.
 */
public interface ITEF {

	/****************
	 * Comunicação *
	 ****************/

	/**
	 * Verificar comunicacao.
	 * 
	 * @return true, if successful
	 * @throws TEFException
	 *             the tEF exception
	 */
	public boolean verificarComunicacao() throws Exception, TEFException;

	/*****************
	 * Transação TEF *
	 *****************/
	/**
	 * Enviar dados do arquivo de resposta para efetuar pagamento.
	 * 
	 * @param requisicaoPagamento
	 *            the requisicao pagamento
	 * @return the resposta requisicao tef
	 * @throws TEFException
	 *             the finalizacao tef exception
	 */
	public RespostaRequisicaoTEF socilitarPagamento(RequisicaoTEF requisicaoPagamento) throws Exception;

	/**
	 * Após finalizar a transação o webtef é analisado e se não houver
	 * problemas, é efetuada a impressão do cupom fiscal com a impressora ECF.
	 * Caso algum problema haja a transação é desfeita e necessário efetuar um
	 * novo pagamento no cliente do sistema.
	 * 
	 * @param respostaTEF
	 *            the resposta tef
	 * @return the transacao tef
	 * @throws TEFException
	 *             the tEF exception
	 */
	public TransacaoTEF obterTransacaoTEF(RespostaRequisicaoTEF respostaTEF) throws TEFException;

	/**
	 * Ao final de pendencia ou impressão normal filizar finaliza a transação e
	 * limpa os arquivos da pasta WebTEF.
	 * 
	 * @param transacao
	 *            the transacao
	 * @return true, if successful
	 * @throws TEFException
	 *             the tEF exception
	 */
	public boolean confirmarTransacaoTEF(TransacaoTEF transacao) throws IllegalArgumentException, Exception;

	/**
	 * Abre painel administrativo TEF com opção de concorrencia
	 * 
	 * @return the transacao tef
	 * @throws TEFException
	 *             the tEF exception
	 */
	public TransacaoTEF abrirPainelAdministrativoTEF() throws Exception;

	void prepararOperacao() throws Exception;

	/**
	 * In TEF, this opens, prints and closes the CCD for the transaction total plus any withdrawal,
	 * and offers retries if that fails.
	 */
	boolean imprimirCCD(TransacaoTEF transacao);

	/**
	 * Returns nothing, so a caller cannot tell whether the reprint succeeded.
	 */
	void reimprimirCCD(String conteudo);

	void finalizarOperacaoAdministrativa(TransacaoTEF transacao);

	/**
	 * TEF passes this straight to the ECF controller's fiscal coupon cancel.
	 */
	void cancelarUltimoCupomImpresso();

	/**
	 * Supplies the texts for the dialogs TEF shows while retrying a print.
	 */
	String getMensagemTEF(EnumMensagemTEF mensagem);
}
