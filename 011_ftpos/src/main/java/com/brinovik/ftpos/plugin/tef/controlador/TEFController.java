/*
 * Coordinates card payments through the TEF terminal held in tef and keeps their transactions in a
 * TransacaoTEFController; both are set through setters and must be in place before init runs.
 * realizarPagamentoCartao stores each authorized payment as a PENDENTE transaction.
 * finalizarTransacoesTEF then prints each receipt, confirms it as CONCLUIDA and clears the store.
 * Most failures along the way call cancelarTransacoesPendentes, which cancels every stored
 * transaction, not just the current one. init settles transactions a previous run left stored and
 * registers the handler behind the admin panel. The class also activates an Eclipse UI context
 * while the sales perspective is shown.
 */
package com.brinovik.ftpos.plugin.tef.controlador;

import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.tef.evento.AbrirTEFEvent;
import com.brinovik.ftpos.plugin.tef.exception.TEFException;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoRespostaTEF;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoTransacaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.ITEF;
import com.brinovik.ftpos.plugin.tef.modelo.MoedaTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RespostaRequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.TransacaoTEF;
import com.brinovik.ftpos.plugin.tef.service.ITEFController;
import com.brinovik.ftpos.plugin.tef.util.EnumMensagemTEF;
import com.brinovik.ftpos.plugin.tef.util.UIMensagemTEF;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.ui.contexts.IContextActivation;

public class TEFController extends AbstractController implements ITEFController {

	/**
	 * Read once when the class loads; a later change to the parameter has no effect on context
	 * activation.
	 */
	private static boolean BRASIL = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	public static final String CONTEXTO_TEF = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.ContextoTEF";
	private IContextActivation contexto;

	private transient Logger logger = Logger.getLogger(TEFController.class);
	private TransacaoTEFController controladorTransacaoTEF;
	private ITEF tef;
	private static TEFController me;
	/**
	 * init calls notifyAll on this object once me is set and leftover transactions are settled, so
	 * a thread waiting here can then use getInstance.
	 */
	public static final Object synchronizer = new Object();

	private TEFController() {
		super("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas");
	}

	/**
	 * Transactions loaded from disk at this point come from an earlier run. Each one is confirmed
	 * to the terminal with a state chosen from where it stopped, and then all of them are removed.
	 */
	private void init() {
		synchronized (synchronizer) {
			me = this;
			registrarEventos();

			List<TransacaoTEF> transacoes = controladorTransacaoTEF.getTransacoes();

			if (transacoes != null && !transacoes.isEmpty()) {
				for (TransacaoTEF transacao : transacoes) {
					final String mensagem;
					EstadoTransacaoTEF estadoDestino = null;
					try {

						// A PENDENTE transaction never had its receipt printed, so it becomes
						// CANCELADA. IMPRIMINDO and IMPRESSA reached the printer, so they become
						// CONCLUIDA, and the message carries the transaction number.
						switch (transacao.getEstadoAutorizacaoTEF()) {
						case PENDENTE:
							mensagem = this.tef.getMensagemTEF(EnumMensagemTEF.TRANSACAO_NAO_EFETUADA);
							estadoDestino = EstadoTransacaoTEF.CANCELADA;
							break;
						case IMPRESSA:
						case IMPRIMINDO:
							mensagem = this.tef.getMensagemTEF(EnumMensagemTEF.TRANSACAO_EFETUADA)
									+ transacao.getNumeroTransacao();
							estadoDestino = EstadoTransacaoTEF.CONCLUIDA;
							break;
						default:
							// Here estadoDestino stays null. If the terminal confirms,
							// atualizarEstadoTransacaoTEF throws IllegalArgumentException, the
							// catch below logs it, and no message is shown.
							mensagem = null;
						}

						confirmarTransacaoTEF(transacao, estadoDestino);

						UIMensagemTEF.exibirMensagemAsincronaUI(mensagem);
					} catch (Exception e) {
						this.logger.error(e.getMessage());
					}
				}

				this.controladorTransacaoTEF.removerTransacoesTEF();
			}

			synchronizer.notifyAll();
		}
	}

	private void registrarEventos() {
		Publisher.addHandler(new EventHandler<AbrirTEFEvent>(AbrirTEFEvent.class) {

			@Override
			public void runEvent(AbrirTEFEvent e) {
				try {
					abrirAdministracaoTEF();
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error(e1.getMessage(), e1);
				}

			}
		});

	}

	/**
	 * Returns null until init has run.
	 */
	public static TEFController getInstance() {
		return me;
	}

	private RespostaRequisicaoTEF solicitarPagamentoCartao(CuotaTarjeta cartao) throws Exception {
		RequisicaoTEF requisicao = new RequisicaoTEF();

		requisicao.setFormaPagamento(cartao.getFormaPagamento());
		requisicao.setCoo(cartao.getComprobante().getEmissorCupomFiscal().getCoo());
		requisicao.setValorPagamento(cartao.getMontoPrincipal());
		// The currency is always REAL, whatever the card.
		requisicao.setMoeda(MoedaTEF.REAL);

		return this.tef.socilitarPagamento(requisicao);
	}

	@Override
	public boolean realizarPagamentoCartao(List<CuotaTarjeta> cartoes) throws Exception {
		if (cartoes == null || cartoes.isEmpty()) {
			throw new IllegalArgumentException("TEF - lista de cartões não deve ser nula ou vazia");
		}

		boolean retorno = true;

		RespostaRequisicaoTEF resposta = null;

		for (CuotaTarjeta cartao : cartoes) {
			retorno = verificarComunicacaoTEF();
			if (!retorno) {
				cancelarTransacoesPendentes();
				break;
			}

			resposta = solicitarPagamentoCartao(cartao);

			// A null or non-SUCESSO response returns false right away, after the notification and
			// the cancellation.
			if (resposta == null || !EstadoRespostaTEF.SUCESSO.equals(resposta.getEstadoResposta())) {
				NotifierDialog.notify("TEF", "Sem comunicação com TEF", NotificationType.ERROR);
				cancelarTransacoesPendentes();
				return false;
			}

			exibirMensagemTEF(resposta.getMensagem());
			TransacaoTEF transacao = this.tef.obterTransacaoTEF(resposta);
			// Links the terminal transaction to the sale's card and receipt, so these ids are
			// written into the stored file.
			transacao.setCodigoCartaoTnS(cartao.getId());
			transacao.setCodigoComprovanteTnS(cartao.getComprobante().getId());
			transacao.setFormaPagamentoTnS(cartao.getFormaPagamento());

			// Only an AUTORIZADA transaction is stored. The withdrawal amount is copied onto the
			// card only after the store succeeds.
			if (EstadoTransacaoTEF.AUTORIZADA.equals(transacao.getEstadoAutorizacaoTEF())) {
				if (!salvarTransacaoTEF(transacao)) {
					retorno = false;
				} else {
					cartao.setValorSaque(transacao.getValorSaque());
				}
			} else {
				retorno = false;
			}

			if (!retorno) {
				cancelarTransacoesPendentes();
				break;
			}

		}

		return retorno;
	}

	@Override
	public boolean finalizarTransacoesTEF(boolean fechouCupomFiscal) throws IllegalArgumentException, Exception {
		boolean retorno = false;

		List<TransacaoTEF> transacoes = this.controladorTransacaoTEF.getTransacoes();

		if (transacoes == null || transacoes.isEmpty()) {
			return retorno;
		}

		for (TransacaoTEF transacao : transacoes) {
			// verificar se conseguiu imprimir o comprovante e confirmar
			// transacao
			if (fechouCupomFiscal && imprimirComprovanteTransacaoTEF(transacao)) {
				confirmarTransacaoTEF(transacao, EstadoTransacaoTEF.CONCLUIDA);
			} else {
				cancelarTransacoesPendentes();
				// the list has just been emptied by the cancellation
				break;
			}
		}

		retorno = this.controladorTransacaoTEF.removerTransacoesTEF();
		return retorno;
	}

	/**
	 * The stored state changes only when the terminal accepts the confirmation; otherwise the
	 * result is false and the stored state stays as it was.
	 */
	private boolean confirmarTransacaoTEF(TransacaoTEF transacao, EstadoTransacaoTEF estadoDestino)
			throws IllegalArgumentException, Exception {
		boolean retorno = false;
		if (this.tef.confirmarTransacaoTEF(transacao)) {
			retorno = this.controladorTransacaoTEF.atualizarEstadoTransacaoTEF(transacao, estadoDestino);
		}
		return retorno;
	}

	private boolean imprimirComprovanteTransacaoTEF(TransacaoTEF transacaoTEF) {
		boolean retorno = false;
		EstadoTransacaoTEF estadoDestino = null;

		if (transacaoTEF == null || !EstadoTransacaoTEF.PENDENTE.equals(transacaoTEF.getEstadoAutorizacaoTEF())) {
			throw new IllegalStateException("Estado[" + transacaoTEF.getEstadoAutorizacaoTEF().name()
					+ "] da transacão de destino inválido para impressão de comprovante, possível estado: PENDENTE");
		}

		// IMPRIMINDO is written to disk before printing starts, so if the run stops mid-print,
		// init on the next start treats the transaction as CONCLUIDA.
		this.controladorTransacaoTEF.atualizarEstadoTransacaoTEF(transacaoTEF, EstadoTransacaoTEF.IMPRIMINDO);

		retorno = this.tef.imprimirCCD(transacaoTEF);

		if (retorno) {
			estadoDestino = EstadoTransacaoTEF.IMPRESSA;
		} else {
			estadoDestino = EstadoTransacaoTEF.CANCELADA;
		}

		// A failed print leaves the transaction CANCELADA on disk, and the caller then cancels all
		// pending transactions.
		this.controladorTransacaoTEF.atualizarEstadoTransacaoTEF(transacaoTEF, estadoDestino);

		return retorno;
	}

	@Override
	public boolean verificarComunicacaoTEF() throws Exception, TEFException {
		boolean retorno = false;
		try {
			retorno = this.tef.verificarComunicacao();
		} catch (TEFException tefEx) {
			UIMensagemTEF.exibirMensagemUI(tefEx.getMessage());
		}
		return retorno;
	}

	public TransacaoTEF obterTransacaoTEF(RespostaRequisicaoTEF resposta) throws TEFException {
		// Only a SUCESSO response is turned into a transaction. Any other state raises
		// TEFException with the response id and state name.
		switch (resposta.getEstadoResposta()) {
		case SUCESSO:
			return this.tef.obterTransacaoTEF(resposta);
		default:
			throw new TEFException(String.format(
					"Não foi possível obter transação: %1$s\r\nEstado da transação: %2$s", resposta.getId(),
					resposta.getEstadoResposta().name()));

		}
	}

	@Override
	public boolean cancelarTransacoesPendentes() throws IllegalArgumentException, Exception {
		List<TransacaoTEF> transacoes = this.controladorTransacaoTEF.getTransacoes();

		for (TransacaoTEF transacao : transacoes) {
			// The CANCELADA state is set and written before the terminal is told, so the
			// confirmation sent carries the canceled state.
			this.controladorTransacaoTEF.atualizarEstadoTransacaoTEF(transacao, EstadoTransacaoTEF.CANCELADA);
			this.tef.confirmarTransacaoTEF(transacao);
		}

		// This empties both the files and the live list the loop walked over, so callers iterating
		// that same list must stop afterwards.
		this.controladorTransacaoTEF.removerTransacoesTEF();

		return true;
	}

	private boolean salvarTransacaoTEF(TransacaoTEF transacao) throws Exception {
		boolean retorno = false;

		// The state is set to PENDENTE before storing, so the file on disk reads PENDENTE until
		// the receipt is printed, and init cancels it if the run ends first.
		transacao.setEstadoAutorizacaoTEF(EstadoTransacaoTEF.PENDENTE);

		if (this.controladorTransacaoTEF.adicionarTransacaoTEF(transacao)) {
			retorno = true;
			this.logger.info("TEF - Transação |" + transacao.getCodigoTransacao() + "| armazenada com sucesso!");
		}

		return retorno;
	}

	public ITEF getTef() {
		return tef;
	}

	public void setTef(ITEF tef) {
		this.tef = tef;
	}

	public TransacaoTEFController getControladorTransacaoTEF() {
		return controladorTransacaoTEF;
	}

	public void setControladorTransacaoTEF(TransacaoTEFController controladorTransacaoTEF) {
		this.controladorTransacaoTEF = controladorTransacaoTEF;
	}

	@Override
	public boolean abrirAdministracaoTEF() throws Exception {
		boolean retorno = false;

		retorno = verificarComunicacaoTEF();

		if (retorno) {
			retorno = false;

			try {
				TransacaoTEF transacao = this.tef.abrirPainelAdministrativoTEF();
				exibirMensagemTEF(transacao.getRespostaRequisicaoTEF().getMensagem());
				switch (transacao.getEstadoAutorizacaoTEF()) {
				case AUTORIZADA:
					this.tef.finalizarOperacaoAdministrativa(transacao);
					retorno = true;
					break;
				case RECUSADA:
					this.logger.error("Transação TEF com painel administrativo foi recusada");
					break;
				default:
					break;
				}
			} catch (TEFException ex) {
				NotifierDialog.notify("Administração TEF",
						"Falha na comunicação com TEF:" + ex.getMessage() + "", NotificationType.ERROR);
			}

		}

		return retorno;
	}

	@Override
	public void prepararOperacao() throws TEFException, Exception {
		try {

			if (this.tef.verificarComunicacao()) {
				this.tef.prepararOperacao();
			}

		} catch (Exception ex) {
			this.logger.error(ex.getMessage());
		}
	}

	private void exibirMensagemTEF(String mensagem) {
		if (mensagem != null && !mensagem.isEmpty()) {
			UIMensagemTEF.exibirMensagemUI(mensagem);
		}
	}

	@Override
	public String getMensagemTEF(EnumMensagemTEF enumMensagemTEF) {
		return this.tef.getMensagemTEF(enumMensagemTEF);
	}

	@Override
	public void onPerspectiveActivated() {
		// Activates the context when the perspective id is a prefix of CONTEXTO_TEF. For example,
		// "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas" matches. Once only: ventas is activated twice as the
		// window opens, and a lost activation kept the ventas keys on in the other perspectives.
		if (BRASIL && CONTEXTO_TEF.startsWith(getCurrentPerspective().getId()) && contexto == null) {
			contexto = getContextService().activateContext(CONTEXTO_TEF);
		}
	}

	@Override
	protected void onPerspectiveDeactivated() {
		// The inherited context is deactivated first. Setting contexto to null lets the next
		// activation of the perspective activate CONTEXTO_TEF again.
		deactivateContext();
		if (contexto != null) {
			getContextService().deactivateContext(contexto);
			contexto = null;
		}
	}
}
