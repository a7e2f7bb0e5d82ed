/*
 * Exchanges SiTEF requests and responses as files through a GerenciadorArquivoSiTEF, which must be
 * set through setGerenciadorArquivoSiTEF before any exchange method runs, since each one uses it
 * directly. Each exchange builds a request file, sends it, reads the response file and maps its
 * numbered headers, read by field and index, into a RespostaRequisicaoTEF and then a TransacaoTEF.
 * Finalization requests that fail to send are saved under a pending directory, and
 * prepararOperacao resends them before the next operation. One shared instance is published by
 * init and read back by getInstance.
 */
package com.brinovik.ftpos.plugin.tef.sitef.controlador;

import com.brinovik.ftpos.plugin.tef.exception.TEFException;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoRequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoRespostaTEF;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoTransacaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RespostaRequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.TransacaoTEF;
import com.brinovik.ftpos.plugin.tef.sitef.manager.GerenciadorArquivoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.ArquivoComunicacaoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.HeaderSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.OperacaoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.TipoArquivoComunicaoSiTEF;
import com.brinovik.ftpos.plugin.tef.util.EnumMensagemTEF;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class SiTEFArquivoController extends SiTEFController {

	private GerenciadorArquivoSiTEF gerenciadorArquivoSiTEF;
	
	/**
	 * Static lock that init holds while publishing the shared instance.
	 */
	private static final Object synchronizer = new Object();

	/**
	 * Shared instance; null until init has run.
	 */
	private static SiTEFArquivoController me;

	private transient Logger logger = Logger
			.getLogger(SiTEFArquivoController.class);
	
	/**
	 * Parses the date header followed directly by the time header: eight date digits, then six
	 * time digits.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"ddMMyyyyHHmmss");
	
	/**
	 * Holds finalization requests whose send failed, until reenviarTransacoesConfirmadas retries
	 * them.
	 */
	private static File DIR_REQUISICAO_PENDENTE = new File(DIR_TEF, "pendentes");

	/**
	 * Compared against the upper-cased response message, so the match ignores case.
	 */
	private static final String REIMPRESSAO = "REIMPRESSAO";

	private SiTEFArquivoController() {
	}
	
	/**
	 * Define a instancia do TEF
	 */
	private void init() {
		// Publishes this object under the lock and wakes any thread waiting on synchronizer for
		// it.
		synchronized (synchronizer) {
			SiTEFArquivoController.me = this;
			synchronizer.notifyAll();
		}
	}
	
	public static SiTEFArquivoController getInstance() {
		return SiTEFArquivoController.me;
	}

	@Override
	public boolean verificarComunicacao() throws Exception, TEFException {
		// Installation is checked first; it either returns true or throws, so the request is only
		// sent when both exchange directories exist.
		boolean retorno = verificarInstalacao();
		if (retorno) {
			ArquivoComunicacaoSiTEF requisicao = this.gerenciadorArquivoSiTEF
					.criarArquivoVerificarComunicacao();

			retorno = this.gerenciadorArquivoSiTEF
					.enviarArquivoRequisicao(requisicao);

		}
		
		// A failed send becomes an exception, so this method returns true or throws, never false.
		if(!retorno ){
			throw new TEFException("Gerenciador padrão não está ativo");
		}
		
		return retorno;
	}

	private boolean verificarInstalacao() throws TEFException {
		// Both the request and the response directory must exist; one missing is enough to throw.
		if (!ArquivoComunicacaoSiTEF.DIRETORIO_REQUISICAO.exists()
				|| !ArquivoComunicacaoSiTEF.DIRETORIO_RESPOSTA.exists()) {

			throw new TEFException("Implementação do TEF não está instalada");
		}
		return true;
	}

	@Override
	public RespostaRequisicaoTEF socilitarPagamento(
			RequisicaoTEF requisicaoPagamento) throws Exception {

		ArquivoComunicacaoSiTEF requisicao = this.gerenciadorArquivoSiTEF
				.criarArquivoRequisicaoPagamentoTEF(requisicaoPagamento);

		RespostaRequisicaoTEF resposta = new RespostaRequisicaoTEF(
				requisicaoPagamento);

		// Only a successful send leads to reading a response; on failure the reply carries ERRO
		// and no response file.
		if (this.getGerenciadorArquivoSiTEF().enviarArquivoRequisicao(
				requisicao)) {
			requisicaoPagamento.setEstadoRequisicao(EstadoRequisicaoTEF.RECEBIDO);

			ArquivoComunicacaoSiTEF arquivoResposta = this
					.getGerenciadorArquivoSiTEF().obterArquivoComunicacao(
							TipoArquivoComunicaoSiTEF.RESPOSTA);

			resposta.setArquivoResposta(arquivoResposta);
			resposta.setEstadoResposta(EstadoRespostaTEF.SUCESSO);

			// Fills operation, date, message and finalization from the headers and returns the
			// same resposta object.
			return this.carregarArquivoRespostaTEF(resposta);

		} else {

			logger.error("Impossível enviar solicitação de Pagamento SiTEF");
			resposta.setEstadoResposta(EstadoRespostaTEF.ERRO);

		}

		return resposta;
	}

	@Override
	public boolean confirmarTransacaoTEF(TransacaoTEF transacao)
			throws Exception {
		boolean retorno = true;

		// Em caso de retorno da transação TEF criar o arquivo de requisicao de
		// finzalização da transação
		ArquivoComunicacaoSiTEF requisicao = this.gerenciadorArquivoSiTEF
				.criarArquivoFinalizarTransacao(transacao);
		try {
			// A false send, unlike an exception, saves the request file for a later resend and
			// reports false; an exception is logged and rethrown without saving.
			if (!this.getGerenciadorArquivoSiTEF().enviarArquivoRequisicao(
					requisicao)) {
				this.gerenciadorArquivoSiTEF.salvarRequisicaoPendente(
						DIR_REQUISICAO_PENDENTE, requisicao.getArquivo());
				retorno = false;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}

		return retorno;

	}

	private RespostaRequisicaoTEF carregarArquivoRespostaTEF(
			RespostaRequisicaoTEF resposta) throws Exception {

		HeaderSiTEF header = null;

		ArquivoComunicacaoSiTEF arquivoResposta = resposta
				.getArquivoResposta();

		resposta.setArquivoResposta(arquivoResposta);
		resposta.setEstadoResposta(EstadoRespostaTEF.SUCESSO);

		// Obtem o Codigo da Resposta
		header = arquivoResposta.getHeaderSiTEF(0, 0);
		if (header != null) {
			// Enum valueOf throws when the header text is not exactly the name of an OperacaoSiTEF
			// constant.
			resposta.setOperacao(OperacaoSiTEF.valueOf(header.getValor()));
		}
		// Obtem a Data da Resposta
		header = arquivoResposta.getHeaderSiTEF(22, 0);
		if (header != null && header.getValor() != null) {
			resposta.setDataString(header.getValor());
		}

		header = arquivoResposta.getHeaderSiTEF(23, 0);
		if (header != null && header.getValor() != null) {
			resposta.setHoraString(header.getValor());
		}

		// The receipt date is set only when both parts were read; sdf.parse throws if their joined
		// text does not match the pattern.
		if ((resposta.getDataString() != null)
				&& (resposta.getHoraString() != null)) {

			Calendar dataComprovante = Calendar.getInstance();

			dataComprovante.setTime(sdf.parse(resposta.getDataString()
					+ resposta.getHoraString()));

			resposta.setDataComprovante(dataComprovante);
		}

		// Recupera o valor de Finalização e coloca no modelo de resposta.
		header = arquivoResposta.getHeaderSiTEF(27, 0);
		if (header != null) {
			resposta.setFinalizacao(header.getValor());
		}

		header = arquivoResposta.getHeaderSiTEF(30, 0);
		if (header != null) {
			resposta.setMensagem(header.getValor());
		}
		return resposta;
	}

	@Override
	public TransacaoTEF obterTransacaoTEF(RespostaRequisicaoTEF resposta)
			throws TEFException {
		TransacaoTEF transacaoSiTEF = new TransacaoTEF(resposta);

		ArquivoComunicacaoSiTEF arquivoResposta = resposta
				.getArquivoResposta();
		HeaderSiTEF header = null;
		// Obtem o valor total da Transacao.
		header = arquivoResposta.getHeaderSiTEF(3, 0);
		if (header != null) {
			transacaoSiTEF.setValorTotal(this.getNumeroFormatado(header
					.getValor()));
		}

		// Only field 9 equal to exactly "0" means authorized; a missing header or any other code
		// is treated as refused.
		header = arquivoResposta.getHeaderSiTEF(9, 0);
		if (header != null && "0".equals(header.getValor())) {
			transacaoSiTEF.setEstadoAutorizacaoTEF(EstadoTransacaoTEF.AUTORIZADA);
		} else {
			transacaoSiTEF.setEstadoAutorizacaoTEF(EstadoTransacaoTEF.RECUSADA);
		}

		// Recupera o hedaer com o valor da rede Administradora
		header = arquivoResposta.getHeaderSiTEF(10, 0);
		if (header != null) {
			transacaoSiTEF.setRedeAdministradora(header.getValor());
		}

		// Carrega o Codigo da Transação no Modelo de retorno.
		header = arquivoResposta.getHeaderSiTEF(11, 0);
		if (header != null && header.getValor() != null) {
			// Integer.parseInt throws on non-numeric text, so a malformed transaction code stops
			// the whole mapping.
			transacaoSiTEF.setCodigoTransacao(Integer.parseInt(header
					.getValor()));
		}

		header = arquivoResposta.getHeaderSiTEF(12, 0);
		if (header != null && header.getValor() != null) {
			transacaoSiTEF.setNumeroTransacao(Integer.parseInt(header
					.getValor()));
		}

		// Field 28 index 0 gives the receipt line count; with no header the loop below adds
		// nothing.
		int numLinhasComprovante = 0;
		header = arquivoResposta.getHeaderSiTEF(28, 0);
		if (header != null && header.getValor() != null) {
			numLinhasComprovante = Integer.parseInt(header
					.getValor());
		}

		// Field 28 index 1 is the last line number of the merchant copy; 0 sends every line to the
		// customer copy.
		int marcaRecorte = 0;
		header = arquivoResposta.getHeaderSiTEF(28, 1);
		if (header != null && header.getValor() != null) {
			marcaRecorte = Integer.parseInt(header.getValor());
		}

		// Monta o Modelo do Comprovante
		StringBuilder viaCliente = new StringBuilder();
		StringBuilder viaLojista = new StringBuilder();

		for (int i = 1; i <= numLinhasComprovante; i++) {
			header = arquivoResposta.getHeaderSiTEF(29, i);
			if (header != null) {
				// Each line ends with a carriage return and line feed, so copies print line by
				// line.
				String linhaComprovante = String.format("%s\r\n",
						header.getValor());
				if (i > marcaRecorte) {
					viaCliente.append(linhaComprovante);
				} else {
					viaLojista.append(linhaComprovante);
				}
			}
		}

		transacaoSiTEF.setViaLojista(viaLojista.toString());
		transacaoSiTEF.setViaCliente(viaCliente.toString());
		// The full receipt is the merchant copy followed by the customer copy.
		transacaoSiTEF.setConteudoComprovanteTEF(viaLojista.toString()
				+ viaCliente.toString());

		int quantidadeParcela = 0;

		// Field 18 gives the instalment count; instalment values are field 20 at indexes starting
		// from 0, unlike the receipt lines.
		header = arquivoResposta.getHeaderSiTEF(18, 0);
		if (header != null && header.getValor() != null) {
			quantidadeParcela = Integer.parseInt(header.getValor());
		}

		List<BigDecimal> parcelas = new ArrayList<BigDecimal>();

		for (int i = 0; i < quantidadeParcela; i++) {
			header = arquivoResposta.getHeaderSiTEF(20, i);
			if (header != null) {
				parcelas.add(this.getNumeroFormatado(header.getValor()));
			}
		}
		// Caso nao tenha parcelas colocar valor total como a
		// primeira parcela.
		if (parcelas.isEmpty() && transacaoSiTEF.getValorTotal() != null) {
			parcelas.add(transacaoSiTEF.getValorTotal());
		}

		// Coloca as parcelas na transação
		transacaoSiTEF.setParcelas(parcelas);

		// Recupera o valor do saque
		header = arquivoResposta.getHeaderSiTEF(200, 0);
		if (header != null) {
			transacaoSiTEF.setValorSaque(this.getNumeroFormatado(header
					.getValor()));
		}

		// Recupera o valor do desconto
		header = arquivoResposta.getHeaderSiTEF(210, 81);
		if (header != null) {
			transacaoSiTEF.setValorDesconto(this.getNumeroFormatado(header
					.getValor()));
		}

		return transacaoSiTEF;
	}

	public GerenciadorArquivoSiTEF getGerenciadorArquivoSiTEF() {
		return gerenciadorArquivoSiTEF;
	}

	public void setGerenciadorArquivoSiTEF(GerenciadorArquivoSiTEF gerenciadorArquivoSiTEF) {
		this.gerenciadorArquivoSiTEF = gerenciadorArquivoSiTEF;
	}

	@Override
	public TransacaoTEF abrirPainelAdministrativoTEF() throws Exception {
		// The administrative request carries no payment data, so an empty request backs the reply.
		RespostaRequisicaoTEF resposta = new RespostaRequisicaoTEF(new RequisicaoTEF());
		TransacaoTEF transacao = null;
		
		ArquivoComunicacaoSiTEF requerirPainelAdministrativo = this.gerenciadorArquivoSiTEF.criarArquivoAbrirPainelAdministrativo();
		
		// A failed send returns null rather than a transaction.
		if (this.gerenciadorArquivoSiTEF.enviarArquivoRequisicao(requerirPainelAdministrativo)){
			ArquivoComunicacaoSiTEF arquivoResposta = this.gerenciadorArquivoSiTEF
					.obterArquivoComunicacao(TipoArquivoComunicaoSiTEF.RESPOSTA);
		
			resposta.setArquivoResposta(arquivoResposta);
			resposta.setEstadoResposta(EstadoRespostaTEF.SUCESSO);
			
			// Called for its effect on resposta, which obterTransacaoTEF then reads.
			this.carregarArquivoRespostaTEF(resposta);
			
			transacao = this.obterTransacaoTEF(resposta);
		}
		
		return transacao;
	}

	private void reenviarTransacoesConfirmadas() throws Exception {
		List<ArquivoComunicacaoSiTEF> requisicoes = this.gerenciadorArquivoSiTEF.listarRequisicaoPendente(DIR_REQUISICAO_PENDENTE);
		
		// With nothing pending, the directory is left untouched.
		if (requisicoes == null || requisicoes.isEmpty()) {
			return;
		}
		//Apaga os arquivos
		for (File arquivoRequisicao : DIR_REQUISICAO_PENDENTE.listFiles()) {
			arquivoRequisicao.delete();
		}
		
		//Apaga o diretorio de pendencia
		DIR_REQUISICAO_PENDENTE.delete();
		//Reenvia as requisições, retirando da lista as enviadas.
		for (int i = requisicoes.size() - 1; i >= 0; i--) {//Remove a partir da ultima
			ArquivoComunicacaoSiTEF requisicao = requisicoes.get(i);
			if(this.gerenciadorArquivoSiTEF.enviarArquivoRequisicao(requisicao)){
				requisicoes.remove(i);
			} else {
				this.gerenciadorArquivoSiTEF.salvarRequisicaoPendente(
						DIR_REQUISICAO_PENDENTE, requisicao.getArquivo());
			}
		}
		
	}

	@Override
	public void prepararOperacao() throws Exception  {
		// Saved finalizations are retried before any new operation starts.
		this.reenviarTransacoesConfirmadas();
	}

	@Override
	public void finalizarOperacaoAdministrativa(TransacaoTEF transacao) {

		// Authorized with a message naming a reprint prints the full receipt again; refused is
		// only logged; any other state does nothing.
		switch (transacao.getEstadoAutorizacaoTEF()) {
		case AUTORIZADA:
			String mensagem = transacao.getRespostaRequisicaoTEF().getMensagem();
			if(mensagem != null && mensagem.toUpperCase().contains(REIMPRESSAO)){
				reimprimirCCD(transacao.getConteudoComprovanteTEF());
			}
			break;

		case RECUSADA:
			logger.error("Transação TEF com painel administrativo foi recusada");
			break;
			
		default:
			break;
		}
		
		
	}

	@Override
	public String getMensagemTEF( EnumMensagemTEF enumMensagemTEF) {
		// The four known message kinds get fixed text; any other kind returns null.
		String mensagem = null;
		switch (enumMensagemTEF) {
		case TRANSACAO_CONFIRMADA:
			mensagem = "Transação TEF confirmada. Favor Reimprimir ultimo comprovante.";
			
			break;
		case TRANSACAO_NAO_EFETUADA:
			mensagem = "Transação não foi efetuada. Favor reter o Cupom.";
			break;
		case ECF_OFFLINE:
			mensagem = "Impressora não responde. Deseja tentar novamente? (Sim/Não)";
			break;
		case TRANSACAO_EFETUADA:
			// The text ends at the NSU label, with no number filled in here.
			mensagem = "Transação TEF efetuada. Favor reimprimir último cupom. Caso Cielo utilizar apenas 6 últimos dígitos. NSU:";
			break;

		default:
			break;
		}
		
		return mensagem;
	}

	

}
