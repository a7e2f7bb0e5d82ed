/*
 * Tests the SiTEF file exchange against the real working directory and temporary directories.
 * Responses are written in SiTEF "NNN-NNN = value" lines, read through GerenciadorArquivoSiTEF and
 * turned into TransacaoTEF objects by SiTEFArquivoController. Request files are built from
 * RequisicaoTEF objects and checked as text. Pending finalizations are saved under TEF/pendentes
 * or a temporary directory. Tests that would write into the SiTEF exchange directories are skipped
 * when those directories already exist, and each test deletes what it creates. A class-level hook
 * removes TEF and TEF/AUTH if the run created them.
 */
package com.brinovik.ftpos.plugin.tef.sitef.controlador;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.plugin.tef.modelo.EstadoTransacaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.MoedaTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RespostaRequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.TransacaoTEF;
import com.brinovik.ftpos.plugin.tef.sitef.manager.GerenciadorArquivoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.ArquivoComunicacaoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.HeaderSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.TipoArquivoComunicaoSiTEF;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;

import java.io.File;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SiTEF file exchange: the payment request written for the gerenciador and its response read
 * back into a transaction.
 */
public class SiTEFArquivoControllerTest {

	/**
	 * The working-directory TEF folder; the pending test stores its finalizations under it in
	 * "pendentes".
	 */
	private static final File DIR_TEF = new File("TEF");
	/**
	 * Read once before any test runs, so apagarDiretorioTEF can tell whether TEF was there before
	 * the tests ran.
	 */
	private static boolean dirTefExistia;

	/**
	 * One GerenciadorArquivoSiTEF per test instance; JUnit creates a new instance for each test
	 * method.
	 */
	private final GerenciadorArquivoSiTEF gerenciador = new GerenciadorArquivoSiTEF();

	@BeforeClass
	public static void lembrarDiretorioTEF() {
		dirTefExistia = DIR_TEF.exists();
	}

	@AfterClass
	public static void apagarDiretorioTEF() {
		// TEF creates TEF/AUTH when it loads; leave the working directory as it was.
		if (!dirTefExistia) {
			new File(DIR_TEF, "AUTH").delete();
			DIR_TEF.delete();
		}
	}

	/**
	 * SiTEFArquivoController's no-argument constructor is not accessible, so a fresh controller is
	 * built through reflection for each use.
	 */
	private static SiTEFArquivoController controlador() throws Exception {
		Constructor<SiTEFArquivoController> c = SiTEFArquivoController.class.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	@Test
	public void respostaDoCartaoLidaDoArquivoViraTransacaoAutorizada() throws Exception {
		File dir = ArquivoComunicacaoSiTEF.DIRETORIO_RESPOSTA;
		// Skips the test instead of writing into a response directory that already exists; the
		// finally block deletes that directory.
		Assume.assumeFalse("a real SiTEF exchange directory is left alone", dir.exists());
		File arquivo = new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.RESPOSTA).getArquivo();
		try {
			assertTrue(dir.mkdirs());
			String conteudo = "000-000 = CRT\r\n003-000 = 1.234,56\r\n009-000 = 0\r\n010-000 = REDE\r\n"
					+ "012-000 = 777\r\n028-000 = 3\r\n028-001 = 1\r\n"
					+ "029-001 = VIA LOJA\r\n029-002 = CARTÃO\r\n029-003 = FIM\r\n999-999 = 0\r\n";
			// Written as ISO-8859-1, so Ã is a single byte; the customer-copy assertion expects
			// "CARTÃO" to be read back unchanged.
			Files.write(arquivo.toPath(), conteudo.getBytes(StandardCharsets.ISO_8859_1));

			RespostaRequisicaoTEF resposta = new RespostaRequisicaoTEF(new RequisicaoTEF());
			resposta.setArquivoResposta(gerenciador.obterArquivoComunicacao(TipoArquivoComunicaoSiTEF.RESPOSTA, 1L));
			// obterTransacaoTEF reads the response file, and the next assertion requires it to
			// delete the file.
			TransacaoTEF transacao = controlador().obterTransacaoTEF(resposta);

			assertFalse("the response file is consumed", arquivo.exists());
			assertEquals(EstadoTransacaoTEF.AUTORIZADA, transacao.getEstadoAutorizacaoTEF());
			// compareTo ignores scale, so the total "1.234,56" matches 1234.56 whatever scale the
			// parser produces.
			assertEquals(0, new BigDecimal("1234.56").compareTo(transacao.getValorTotal()));
			assertEquals("REDE", transacao.getRedeAdministradora());
			assertEquals(777, transacao.getNumeroTransacao());
			assertEquals("VIA LOJA\r\n", transacao.getViaLojista());
			assertEquals("CARTÃO\r\nFIM\r\n", transacao.getViaCliente());
			// With no installment fields, the only installment is the whole total.
			assertEquals(Arrays.asList(transacao.getValorTotal()), transacao.getParcelas());
		} finally {
			arquivo.delete();
			dir.delete();
		}
	}

	/** A receipt line holding "=" signs, as receipt text can, reaches the receipt whole. */
	@Test
	public void linhaDoComprovanteComSinalDeIgualChegaInteira() throws Exception {
		File dir = ArquivoComunicacaoSiTEF.DIRETORIO_RESPOSTA;
		Assume.assumeFalse("a real SiTEF exchange directory is left alone", dir.exists());
		File arquivo = new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.RESPOSTA).getArquivo();
		try {
			assertTrue(dir.mkdirs());
			// Files.writeString writes UTF-8, but the content is plain ASCII, so the encoding the
			// reader uses does not affect this test.
			Files.writeString(arquivo.toPath(), "000-000 = CRT\r\n028-000 = 1\r\n029-001 = TOTAL = R$ 10,00\r\n999-999 = 0\r\n");

			RespostaRequisicaoTEF resposta = new RespostaRequisicaoTEF(new RequisicaoTEF());
			resposta.setArquivoResposta(gerenciador.obterArquivoComunicacao(TipoArquivoComunicaoSiTEF.RESPOSTA, 1L));

			// The line "029-001 = TOTAL = R$ 10,00" must yield everything after the first
			// separator, including its own " = ".
			assertEquals("TOTAL = R$ 10,00\r\n", controlador().obterTransacaoTEF(resposta).getViaCliente());
		} finally {
			arquivo.delete();
			dir.delete();
		}
	}

	@Test
	public void codigoDeRespostaDiferenteDeZeroRecusa() throws Exception {
		// A response built in memory rather than read from disk, so this test needs no exchange
		// directory.
		ArquivoComunicacaoSiTEF arquivo = new ArquivoComunicacaoSiTEF(TipoArquivoComunicaoSiTEF.RESPOSTA);
		arquivo.adicionarHeaderSiTEF(new HeaderSiTEF(3, 0, "50,00"));
		arquivo.adicionarHeaderSiTEF(new HeaderSiTEF(9, 0, "5"));
		// 018 gives an installment count of 2, and 020-000 and 020-001 give 20,00 and 30,00, which
		// together make the 50,00 total.
		arquivo.adicionarHeaderSiTEF(new HeaderSiTEF(18, 0, "2"));
		arquivo.adicionarHeaderSiTEF(new HeaderSiTEF(20, 0, "20,00"));
		arquivo.adicionarHeaderSiTEF(new HeaderSiTEF(20, 1, "30,00"));
		RespostaRequisicaoTEF resposta = new RespostaRequisicaoTEF(new RequisicaoTEF());
		resposta.setArquivoResposta(arquivo);

		TransacaoTEF transacao = controlador().obterTransacaoTEF(resposta);

		assertEquals(EstadoTransacaoTEF.RECUSADA, transacao.getEstadoAutorizacaoTEF());
		// List equality uses BigDecimal.equals, which also compares scale, so the installments
		// must come back as 20.0 and 30.0 exactly.
		assertEquals(Arrays.asList(new BigDecimal("20.0"), new BigDecimal("30.0")), transacao.getParcelas());
	}

	@Test
	public void pedidoDePagamentoComCartaoLevaMoedaESequencial() throws Exception {
		RequisicaoTEF requisicao = new RequisicaoTEF();
		requisicao.setFormaPagamento(FormaPagamento.CARTAO);
		requisicao.setCoo("123");
		requisicao.setValorPagamento(BigDecimal.TEN);
		requisicao.setMoeda(MoedaTEF.REAL);

		// Two requests are built from the same RequisicaoTEF, so only field 001 should differ
		// between them.
		ArquivoComunicacaoSiTEF primeiro = gerenciador.criarArquivoRequisicaoPagamentoTEF(requisicao);
		ArquivoComunicacaoSiTEF segundo = gerenciador.criarArquivoRequisicaoPagamentoTEF(requisicao);

		String texto = primeiro.toString();
		// Field 001-000 is expected directly after the 000-000 line, with COO 123 in field 002 and
		// 0 in field 004 for MoedaTEF.REAL.
		assertTrue(texto, texto.startsWith("000-000 = CRT\r\n001-000 = "));
		assertTrue(texto, texto.contains("\r\n002-000 = 123\r\n"));
		assertTrue(texto, texto.contains("\r\n004-000 = 0\r\n"));
		assertTrue(texto, texto.endsWith("\r\n999-999 = 0\r\n"));
		long id = Long.parseLong(primeiro.getHeaderSiTEF(1, 0).getValor());
		// The second request's 001 identifier must be the first one's plus one.
		assertEquals(id + 1, Long.parseLong(segundo.getHeaderSiTEF(1, 0).getValor()));
	}

	/** A CCD the ECF did not print is not taken as printed when the TEF client is down too. */
	@Test
	public void ccdQueOEcfNaoImprimeSemGerenciadorNaoContaComoImpresso() throws Exception {
		// With no request directory present, no SiTEF client can pick up a request; imprimirCCD
		// must then return false.
		Assume.assumeFalse("a real SiTEF exchange directory is left alone", ArquivoComunicacaoSiTEF.DIRETORIO_REQUISICAO.exists());
		SiTEFArquivoController sitef = controlador();
		sitef.setGerenciadorArquivoSiTEF(gerenciador);
		sitef.setEcfController(fake(IECFController.class));
		assertFalse(sitef.imprimirCCD(new TransacaoTEF(new RespostaRequisicaoTEF(new RequisicaoTEF()))));
	}

	/** A pending finalization whose resend fails again stays on disk for the next try. */
	@Test
	public void finalizacaoPendenteQueNaoSeReenviaFicaNoDisco() throws Exception {
		File req = ArquivoComunicacaoSiTEF.DIRETORIO_REQUISICAO, resp = ArquivoComunicacaoSiTEF.DIRETORIO_RESPOSTA;
		Assume.assumeFalse("a real SiTEF exchange directory is left alone", req.exists() || resp.exists());
		// IntPos.001 in the response directory stands for a CNF finalization left over from an
		// earlier attempt.
		File pendentes = new File(DIR_TEF, "pendentes"), cnf = new File(resp, "IntPos.001");
		try {
			// Both exchange directories are created; the Assume above has already shown that
			// neither existed before.
			assertTrue(req.mkdirs() && resp.mkdirs());
			Files.writeString(cnf.toPath(), "000-000 = CNF\r\n001-000 = 7\r\n999-999 = 0\r\n");
			assertTrue(gerenciador.salvarRequisicaoPendente(pendentes, cnf));
			SiTEFArquivoController sitef = controlador();
			sitef.setGerenciadorArquivoSiTEF(gerenciador);

			// No client answers the resent finalization, so the saved copy must stay in pendentes.
			sitef.prepararOperacao(); // no client answers

			File[] guardadas = pendentes.listFiles();
			// listFiles returns null when pendentes does not exist; counting that as zero fails
			// the assertion cleanly instead of throwing a NullPointerException.
			assertEquals(1, guardadas == null ? 0 : guardadas.length);
			assertTrue(Files.readString(guardadas[0].toPath()).startsWith("000-000 = CNF\r\n001-000 = 7\r\n"));
		} finally {
			// Each directory is emptied before it is deleted, because File.delete does not remove
			// a directory that still has files in it.
			for (File dir : new File[] { pendentes, req, resp }) {
				for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
					f.delete();
				}
				dir.delete();
			}
		}
	}

	/** A finalization saved as pending after an earlier pending one was removed takes a free name and overwrites none. */
	@Test
	public void pendenteSalvaDepoisDeOutraRemovidaNaoSobrescreveNenhuma() throws Exception {
		// Temporary directories keep this test away from the TEF folder and the SiTEF exchange
		// directories.
		File pendentes = Files.createTempDirectory("pendentes").toFile(), req = Files.createTempDirectory("req").toFile();
		try {
			for (int i = 1; i <= 3; i++) {
				File cnf = new File(req, "IntPos.001");
				Files.writeString(cnf.toPath(), "000-000 = CNF\r\n001-000 = " + i + "\r\n999-999 = 0\r\n");
				assertTrue(gerenciador.salvarRequisicaoPendente(pendentes, cnf));
				// After the first two saves, IntPos.001.001 and IntPos.001.002 exist. Deleting
				// .001 leaves a single file whose suffix is still 002.
				if (i == 2) {
					assertTrue(new File(pendentes, "IntPos.001.001").delete());
				}
			}

			String[] guardadas = pendentes.list();
			Arrays.sort(guardadas);
			// The third save must take the free name .003; taking .002 would overwrite the second
			// finalization.
			assertEquals(Arrays.asList("IntPos.001.002", "IntPos.001.003"), Arrays.asList(guardadas));
			// Confirms that IntPos.001.002 still holds the second finalization, number 2.
			assertTrue(Files.readString(new File(pendentes, "IntPos.001.002").toPath()).contains("001-000 = 2\r\n"));
		} finally {
			for (File dir : new File[] { pendentes, req }) {
				for (File f : dir.listFiles()) {
					f.delete();
				}
				dir.delete();
			}
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void dinheiroNaoVaiAoSiTEF() throws Exception {
		// A cash payment has no SiTEF request file; asking for one must throw
		// IllegalArgumentException.
		RequisicaoTEF requisicao = new RequisicaoTEF();
		requisicao.setFormaPagamento(FormaPagamento.DINHEIRO);
		gerenciador.criarArquivoRequisicaoPagamentoTEF(requisicao);
	}
}
