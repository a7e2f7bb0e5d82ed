package com.brinovik.ftpos.plugin.tef.sitef.manager;

import com.brinovik.ftpos.plugin.tef.exception.TEFException;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoTransacaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.TransacaoTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.ArquivoComunicacaoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.HeaderSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.OperacaoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.TipoArquivoComunicaoSiTEF;
import com.brinovik.ftpos.plugin.tef.util.SequencialLocalTEF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Exchanges SiTEF requests and replies as files on disk: writes request files, waits for STATUS or
 * RESPONSE files, and parses their headers.
 */
public class GerenciadorArquivoSiTEF {

	private transient Logger logger = Logger.getLogger(GerenciadorArquivoSiTEF.class);
	private PrintWriter printWriter = null;
	
	public GerenciadorArquivoSiTEF() {
		
	}
	
	/**
	 * Envia o arquivo de requisicao em disco e aguarda o arquivo de STATUS correspondente.
	 * @param requisicao Objeto do arquivo de requisicao a TEF
	 * @return boolean True se o arquivo de STATUS recebido corresponde a requisicao enviada.
	 */
	public boolean enviarArquivoRequisicao(ArquivoComunicacaoSiTEF requisicao) {
		// Stale request, STATUS and RESPONSE files and their temporaries are removed first, so a
		// leftover STATUS from an earlier exchange cannot be taken as the answer to this request.
		if (requisicao != null && requisicao.TIPO_ARQUIVO_COMUNICACAO.equals(TipoArquivoComunicaoSiTEF.REQUISICAO)) {
			requisicao.getArquivo().delete();
			requisicao.getArquivoTemporario().delete();
			new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.STATUS).getArquivo().delete();
			new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.STATUS).getArquivoTemporario().delete();
			new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.RESPOSTA).getArquivo().delete();
			new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.RESPOSTA).getArquivoTemporario().delete();
			try {
				// The request is written to the temporary file and then renamed, so the final file
				// only appears once it is complete.
				printWriter = new PrintWriter(requisicao.getArquivoTemporario());
				printWriter.write(requisicao.toString());
				printWriter.close();
				if (requisicao.getArquivoTemporario().renameTo(requisicao.getArquivo())) {
					try {
						// Waits at most 2 seconds for the STATUS file.
						ArquivoComunicacaoSiTEF status = obterArquivoComunicacao(TipoArquivoComunicaoSiTEF.STATUS, 2L);
						/**
						 * Checando se a requisicao eh compativel com o arquivo de STATUS do SiTEF.
						 */
						HeaderSiTEF identificadorRequisicao = requisicao.getHeaderSiTEF(0, 0);
						HeaderSiTEF identificadorStatus = status.getHeaderSiTEF(0, 0);
						// The STATUS belongs to this request only when its 0-0 header equals the
						// request's.
						if (identificadorRequisicao != null && identificadorStatus != null && identificadorStatus.equals(identificadorRequisicao)) {
							return true;
						}
					} catch (FileNotFoundException ex) {
						logger.error(String.format("Arquivo de status não encontrado!"));
					}
				} else {
					throw new TEFException(new StringBuilder().append("Impossível enviar arquivo de comunicaçao:\n").append(requisicao.toString()).toString());
				}
			} catch (Exception e) {
				logger.error(String.format("Erro ao enviar arquivo de requisição: %s", e.getMessage()));
			}
		} else {
			throw new IllegalArgumentException("Arquivo de requisição nulo ou inválido!");
		}
		return false;
	}
	
	/**
	 * Obtem o arquivo de comunicacao do tipo solicitado, aguardando sem limite de tempo.
	 * @return ArquivoComunicacaoSiTEF arquivo de comunicacao
	 * @throws Exception
	 */
	public ArquivoComunicacaoSiTEF obterArquivoComunicacao(TipoArquivoComunicaoSiTEF tipoArquivo) throws Exception {
		return obterArquivoComunicacao(tipoArquivo, 0L);
	}
	
	/**
	 * Obtem o arquivo resposta a partir do arquivo solicitado.
	 * @param tipoArquivo Define qual o tipo arquivo de comunicao (A ser solicitado) sera lido.
	 * @param timeout Timeout em segundos para aguardar a resposta do sistema.
	 * @return ArquivoComunicacaoSiTEF Arquivo de comunicacao solicitado pela classe.
	 * @throws Exception Exception gerada por erro de leitura do arquivo.
	 */
	public ArquivoComunicacaoSiTEF obterArquivoComunicacao(TipoArquivoComunicaoSiTEF tipoArquivo, long timeout) throws Exception {
		ArquivoComunicacaoSiTEF arquivoComunicacao = new ArquivoComunicacaoSiTEF(tipoArquivo);
		// The timeout is in seconds, e.g. 2 gives a deadline 2000 ms from now, checked every 500
		// ms.
		long tempoLimite = System.currentTimeMillis() + (timeout * 1000);
		long tempoLoop = 500L;
		
		switch (tipoArquivo) {
			case REQUISICAO:
				throw new IllegalArgumentException("Impossível ler arquivo de requisição");
			default:
				if (!arquivoComunicacao.existe() && timeout > 0) {
					while (System.currentTimeMillis() <= tempoLimite && !arquivoComunicacao.existe()) {
						Thread.yield();
						Thread.sleep(tempoLoop);
					}
				} else if (!arquivoComunicacao.existe() && timeout <= 0) {
					while (!arquivoComunicacao.existe()) {
						Thread.yield();
						Thread.sleep(tempoLoop);
					}
				}
				if (arquivoComunicacao.existe()) {
					// The file is copied to UTF-8 in the temporary file and the original is
					// deleted before parsing.
					renomearParaArquivoTemporario(arquivoComunicacao.getArquivo(), arquivoComunicacao.getArquivoTemporario());
					return obterArquivoComunicacao(arquivoComunicacao);
				} else {
					throw new FileNotFoundException("Arquivo de comunicação não encontrado!");
				}
		}
	}

	/**
	 * Le o arquivo original e escreve em disco em UTF-8 para leitura a
	 * partir dos objetos Bufferreader que usam encode UTF.
	 * @param arquivo Arquivo em formato iso8859-1
	 * @param destino Arquivo em formato UTF-8
	 * @throws IOException
	 */
	private void renomearParaArquivoTemporario(File arquivo, File destino)  throws IOException {
		Charset encodingEntrada = Charset.forName("ISO-8859-1");
		FileInputStream fis = new FileInputStream(arquivo);
		InputStreamReader isr = new InputStreamReader(fis, encodingEntrada);
		Reader in = new BufferedReader(isr);
		int ch;
		StringBuffer buffer = new StringBuffer();
		// ISO-8859-1 maps each byte to one char, so every byte of the original is carried into the
		// copy.
		while ((ch = in.read()) > -1) {
			buffer.append((char) ch);
		}
		in.close();
		
		Charset encodingSaida = Charset.forName("UTF8");
		FileOutputStream fos = new FileOutputStream(destino);
		Writer out = new OutputStreamWriter(fos, encodingSaida);
		out.write(buffer.toString());
		out.close();
		
		/**
		 * Deleta o arquivo original para não interferir na leitura realizada!
		 */
		arquivo.delete();
	}
	
	private ArquivoComunicacaoSiTEF obterArquivoComunicacao(ArquivoComunicacaoSiTEF arquivoComunicacao) throws Exception {
		arquivoComunicacao.setHeaders(obterHeadersArquivo(arquivoComunicacao.getArquivoTemporario()));
		// Both files are deleted after parsing so the next wait does not pick up this same file.
		arquivoComunicacao.getArquivo().delete();
		arquivoComunicacao.getArquivoTemporario().delete();
		return arquivoComunicacao;
	}
	
	/**
	 * Le o aquivo de comunicacao e extrai os headers encontrados nele, unicos para o respectivo arquivo.
	 * @param arquivoRecurso Estruturado conforme especificações do SiTEF.
	 * @return mensagens Set de headers unicos e ordenados que compoem o arquivo.
	 * @throws Exception
	 */
	private TreeSet<HeaderSiTEF> obterHeadersArquivo(File arquivoRecurso) throws Exception {
		BufferedReader br = null;
		// Headers that compare equal under HeaderSiTEF's ordering are kept only once.
		TreeSet<HeaderSiTEF> mensagens = new TreeSet<HeaderSiTEF>();
		try {
			Charset encodingEntrada = Charset.forName("UTF8");
			br = new BufferedReader(new InputStreamReader(new FileInputStream(arquivoRecurso), encodingEntrada));
			for (String header = null; (header = br.readLine()) != null;) {
				mensagens.add(obterReaderSiTEF(header));
			}
			br.close();
		} catch (Exception e) {
			logger.error(String.format("Erro ao obter arquivo de comunicação: %s", e.getMessage()));
		}
		return mensagens;
	}
	
	/**
	 * Parses a line "type-complement = value", e.g. "000-000 = CRT" gives (0, 0, "CRT"). Only the
	 * first "=" separates, so "1-0 = a=b" gives "a=b". A line with no "-" or with non-numeric parts
	 * throws, and a line with no "=" gives an empty value.
	 */
	private HeaderSiTEF obterReaderSiTEF(String mensagem) {
		int tipoInformacao = 0, informacaoComplementar = 0;
		StringBuilder valor = null;
		String [] tokens = mensagem.split("=", 2);
		valor = new StringBuilder();
		for (int i = 0; i < tokens.length; i++) {
			if (i == 0) {
				tipoInformacao = Integer.parseInt(tokens[i].split("-")[0].trim());
				informacaoComplementar = Integer.parseInt(tokens[i].split("-")[1].trim());
			} else {
				valor.append(tokens[i].trim());
			}
		}
		return new HeaderSiTEF(tipoInformacao, informacaoComplementar, valor.toString());
	}
	
	public ArquivoComunicacaoSiTEF criarArquivoFinalizarTransacao(TransacaoTEF transacao) throws Exception, IllegalArgumentException {
		ArquivoComunicacaoSiTEF requisicao = new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.REQUISICAO);
		HeaderSiTEF headerArquivo = null;
		// Pending or cancelled transactions are sent as NCN, all others as CNF.
		if (EstadoTransacaoTEF.PENDENTE.equals(transacao.getEstadoAutorizacaoTEF()) ||
				EstadoTransacaoTEF.CANCELADA.equals(transacao.getEstadoAutorizacaoTEF())) {
			headerArquivo = new HeaderSiTEF(0, 0, OperacaoSiTEF.NCN.name());
		} else {
			headerArquivo = new HeaderSiTEF(0, 0, OperacaoSiTEF.CNF.name());
		}
		requisicao.adicionarHeaderSiTEF(headerArquivo);
		// Each request takes the next local sequential ID in header 1-0.
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(1, 0, SequencialLocalTEF.proximoID().toString()));
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(2, 0, transacao.getRespostaRequisicaoTEF().getCoo()));
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(10, 0, transacao.getRedeAdministradora()));
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(12, 0, String.valueOf(transacao.getNumeroTransacao())));
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(27, 0, transacao.getRespostaRequisicaoTEF().getFinalizacao()));
		// The 999-999 header closes every request.
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(999, 999, "0"));
		return requisicao;
	}

	public ArquivoComunicacaoSiTEF criarArquivoRequisicaoPagamentoTEF(RequisicaoTEF requisicaoPagamento) throws Exception, IllegalArgumentException {
		ArquivoComunicacaoSiTEF requisicao = new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.REQUISICAO);
		switch (requisicaoPagamento.getFormaPagamento()) {
			case CARTAO:
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(0, 0, OperacaoSiTEF.CRT.name()));
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(1, 0, SequencialLocalTEF.proximoID().toString()));
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(2, 0, requisicaoPagamento.getCoo()));
				// "%.2f" uses the default locale, so 10.5 may be written as "10,50".
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(3, 0, String.format("%.2f", requisicaoPagamento.getValorPagamento().doubleValue())));
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(4, 0, requisicaoPagamento.getMoeda().getCodigo()));
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(50, 0, String.format("%.2f", 0D)));
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(50, 1, String.format("%.2f", 0D)));
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(210, 84, "SIMBER0110"));
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(701, 34, "4"));
				requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(999, 999, "0"));
				break;
			case DINHEIRO:
				throw new IllegalArgumentException("Forma de pagamento inválida para SiTEF");
			// Payment forms other than CARTAO and DINHEIRO return a request with no headers.
			default:
				break;
			}
		return requisicao;
	}
	
	public ArquivoComunicacaoSiTEF criarArquivoAbrirPainelAdministrativo() throws Exception {
		ArquivoComunicacaoSiTEF requisicao = new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.REQUISICAO);
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(0, 0, OperacaoSiTEF.ADM.name()));
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(1, 0, SequencialLocalTEF.proximoID().toString()));
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(999, 999, "0"));		
		return requisicao;
	}

	public ArquivoComunicacaoSiTEF criarArquivoVerificarComunicacao() throws Exception {
		ArquivoComunicacaoSiTEF requisicao = new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.REQUISICAO);
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(0, 0, OperacaoSiTEF.ATV.name()));
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(1, 0, SequencialLocalTEF.proximoID().toString()));
		requisicao.adicionarHeaderSiTEF(new HeaderSiTEF(999, 999, "0"));		
		return requisicao;
	}

	public boolean salvarRequisicaoPendente(File diretorioDestino, File requisicao) {
		diretorioDestino.mkdirs();
		// The suffix is the number of files already there plus one, e.g. two files give ".003", or
		// the next one free when a file before it was removed, so no pending request is overwritten.
		int sequencia = diretorioDestino.listFiles().length;
		File arquivoDestino;
		do {
			String extensaoArquivoDestino = String.format(".%03d", ++sequencia);
			arquivoDestino = new File(diretorioDestino, requisicao.getName() + extensaoArquivoDestino);
		} while (arquivoDestino.exists());
		return requisicao.renameTo(arquivoDestino);
	}
	
	public List<ArquivoComunicacaoSiTEF> listarRequisicaoPendente(File diretorio) throws Exception {
		List<ArquivoComunicacaoSiTEF> requisicoes = new ArrayList<ArquivoComunicacaoSiTEF>();
		ArquivoComunicacaoSiTEF requisicao = null;
		if (diretorio != null && diretorio.isDirectory()) {
			// listFiles gives no guaranteed order, so pending requests are not returned in the
			// order they were saved.
			for(File arquivoRequisicao : diretorio.listFiles()) {
				requisicao = new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.REQUISICAO);
				requisicao.setHeaders(obterHeadersArquivo(arquivoRequisicao));
				requisicoes.add(requisicao);
			}
			return requisicoes;
		}
		return requisicoes;
	}
}
