/*
 * Drives SiTEFArquivoController through the exchange folders against a python3 process that is
 * started for each test and stopped after it. Setup builds the controller and its file manager,
 * starts the process on the current folder and waits for the response folder to appear. Teardown
 * kills the process and empties and removes both folders. The pagar helper sends a card payment in
 * reais for COO 000123 and turns the successful answer into a transaction. The tests use it for an
 * authorised and a refused amount, an undone payment and its reprint, and the error raised once
 * nothing answers.
 */
package com.brinovik.ftpos.plugin.tef.sitef.controlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovik.ftpos.plugin.tef.exception.TEFException;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoRespostaTEF;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoTransacaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.MoedaTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RespostaRequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.TransacaoTEF;
import com.brinovik.ftpos.plugin.tef.sitef.manager.GerenciadorArquivoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.ArquivoComunicacaoSiTEF;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;

import java.io.File;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Card payments and the administrative functions through the SiTEF exchange files, answered by
 * the SiTEF client's stand-in that ./pos.sh starts (stubs/sitef-client.py) on the working folder.
 */
public class SiTEFClienteTest {

	private Process cliente;
	private SiTEFArquivoController sitef;

	@Before
	public void iniciarCliente() throws Exception {
		// A failed assumption marks the test skipped rather than failed; cliente then stays null,
		// so pararCliente leaves the existing folders and their files alone.
		Assume.assumeFalse("a SiTEF client already answers in this folder",
				ArquivoComunicacaoSiTEF.DIRETORIO_REQUISICAO.exists());
		// getDeclaredConstructor with setAccessible reaches a no-argument constructor that is not
		// accessible from here, so each test gets a new controller.
		Constructor<SiTEFArquivoController> c = SiTEFArquivoController.class.getDeclaredConstructor();
		c.setAccessible(true);
		sitef = c.newInstance();
		sitef.setGerenciadorArquivoSiTEF(new GerenciadorArquivoSiTEF());
		// Standard error is merged into standard output and both go to
		// target/sitef-client-test.log, so the process never waits on an unread pipe and its
		// output can be read after a failure.
		cliente = new ProcessBuilder("python3", "stubs/sitef-client.py", ".").redirectErrorStream(true)
				.redirectOutput(new File("target/sitef-client-test.log")).start();
		// Polls at most 50 times at 100 ms, about 5 seconds; if the folder never shows up the loop
		// just ends and the first call to the controller is what fails.
		for (int i = 0; i < 50 && !ArquivoComunicacaoSiTEF.DIRETORIO_RESPOSTA.exists(); i++) {
			Thread.sleep(100);
		}
	}

	@After
	public void pararCliente() throws Exception {
		// Null only when setup stopped before starting the process, as on the skip above.
		if (cliente != null) {
			cliente.destroy();
			cliente.waitFor();
			// Files go first because File.delete removes a directory only when it is empty.
			for (File dir : new File[] { ArquivoComunicacaoSiTEF.DIRETORIO_REQUISICAO, ArquivoComunicacaoSiTEF.DIRETORIO_RESPOSTA }) {
				for (File f : dir.listFiles()) {
					f.delete();
				}
				dir.delete();
			}
		}
	}

	private TransacaoTEF pagar(String valor) throws Exception {
		RequisicaoTEF requisicao = new RequisicaoTEF();
		requisicao.setFormaPagamento(FormaPagamento.CARTAO);
		requisicao.setCoo("000123");
		requisicao.setValorPagamento(new BigDecimal(valor));
		requisicao.setMoeda(MoedaTEF.REAL);
		// The SUCCESS check stops the test at the request, before obtaining a transaction from an
		// answer that has none.
		RespostaRequisicaoTEF resposta = sitef.socilitarPagamento(requisicao);
		assertEquals(EstadoRespostaTEF.SUCESSO, resposta.getEstadoResposta());
		return sitef.obterTransacaoTEF(resposta);
	}

	@Test
	public void pagamentoComCartaoAutorizadoOuNegadoPeloCliente() throws Exception {
		assertTrue(sitef.verificarComunicacao());

		TransacaoTEF autorizada = pagar("1500.00");
		assertEquals(EstadoTransacaoTEF.AUTORIZADA, autorizada.getEstadoAutorizacaoTEF());
		// compareTo ignores scale, so 1500.00 from the request matches 1500; equals would fail on
		// the differing scale.
		assertEquals(0, new BigDecimal("1500").compareTo(autorizada.getValorTotal()));
		assertTrue(autorizada.getNumeroTransacao() > 0);
		assertTrue(autorizada.getViaCliente(), autorizada.getViaCliente().contains("COO 000123"));

		// 6000.00 is the amount the process refuses, where 1500.00 above is authorised.
		TransacaoTEF negada = pagar("6000.00");
		assertEquals(EstadoTransacaoTEF.RECUSADA, negada.getEstadoAutorizacaoTEF());
		assertTrue(negada.getRespostaRequisicaoTEF().getMensagem().startsWith("SALDO INSUFICIENTE"));
	}

	@Test
	public void funcaoAdministrativaReimprimeOUltimoComprovanteESemClienteNaoHaComunicacao() throws Exception {
		TransacaoTEF paga = pagar("980.50");
		// the pending payment is undone (NCN) as cancelarTransacoesPendentes does
		paga.setEstadoAutorizacaoTEF(EstadoTransacaoTEF.CANCELADA);
		assertTrue(sitef.confirmarTransacaoTEF(paga));

		TransacaoTEF administrativa = sitef.abrirPainelAdministrativoTEF();
		assertEquals(EstadoTransacaoTEF.AUTORIZADA, administrativa.getEstadoAutorizacaoTEF());
		assertTrue(administrativa.getRespostaRequisicaoTEF().getMensagem().contains("REIMPRESSAO"));
		// The reprint must return the same receipt text as the payment confirmed just before.
		assertEquals(paga.getConteudoComprovanteTEF(), administrativa.getConteudoComprovanteTEF());

		// Stopping the process mid-test leaves no one answering. pararCliente still runs
		// afterwards, and its second destroy and waitFor return at once on the ended process.
		cliente.destroy();
		cliente.waitFor();
		try {
			sitef.verificarComunicacao();
			fail("no client answers");
		} catch (TEFException e) {
			assertEquals("Gerenciador padrão não está ativo", e.getMessage());
		}
	}
}
