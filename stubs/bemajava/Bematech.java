/*
 * Stand-in for Bematech's bemajava JNI library, which no package registry serves: only the members
 * the spool's Bematech drivers call. There is no printer behind it. Every call returns 1, the
 * library's success code, but one whose amount (price, discount, payment: digits and two decimals)
 * or range of counters (digits) is no plain number gets -2, Parâmetro incorreto, as the library
 * answers a malformed parameter; the status bytes carry no error bits (ACK 6, ST1, ST2 and ST3 0); and
 * the outputs are those of one MP-4000 TH FI in order, in the widths the drivers read, from its own
 * counters and totals kept in ecf-config/bematech-contadores.properties of the working folder: each
 * document numbered (COO; a cupom its CCF, a management report its GRG, a card voucher its CDC), a
 * cupom's items, discount and payments summed into the movement's gross sales, its totalizers and
 * the grand total, the movement opened by its first document and closed by the Redução Z, whose
 * data it keeps (first used, it is a printer whose movement of yesterday awaits its Redução Z). Its
 * rate is 12,00 (the one the drivers sell at). The printer clock is this machine's.
 */
package bemajava;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/** The Bematech fiscal printer calls. */
public final class Bematech {

	private static final int OK = 1, PARAMETRO_INCORRETO = -2;

	private static final File CONTADORES = new File("ecf-config", "bematech-contadores.properties");

	private Bematech() {
	}

	/** The printer's memory: its counters, totals (in cents) and dates. */
	private static Properties memoria() {
		Properties m = new Properties();
		try (FileReader in = new FileReader(CONTADORES)) {
			m.load(in);
		} catch (IOException e) {
			SimpleDateFormat dia = new SimpleDateFormat("ddMMyy");
			String anteontem = dia.format(new Date(System.currentTimeMillis() - 2 * 86400000L));
			m.setProperty("CRZ", "1");
			m.setProperty("COO", "2");
			m.setProperty("ZMOV", anteontem);
			m.setProperty("ZDATA", anteontem);
			m.setProperty("ZHORA", "220000");
			reducao(m);
			m.setProperty("MOV", dia.format(new Date(System.currentTimeMillis() - 86400000L)));
			m.setProperty("ULTDOC", m.getProperty("MOV") + "215500");
		}
		return m;
	}

	private static long get(Properties m, String nome) {
		return Long.parseLong(m.getProperty(nome, "0"));
	}

	private static void add(Properties m, String nome, long valor) {
		m.setProperty(nome, String.valueOf(get(m, nome) + valor));
	}

	private static int guardar(Properties m) {
		CONTADORES.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(CONTADORES)) {
			m.store(out, "Bematech stand-in's memory");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return OK;
	}

	/** A document printed: one more of the counters named, and the movement opened by the first of the day. */
	private static Properties documento(String... contadores) {
		Properties m = memoria();
		add(m, "COO", 1);
		for (String contador : contadores) {
			add(m, contador, 1);
		}
		if ("000000".equals(m.getProperty("MOV", "000000"))) {
			m.setProperty("MOV", new SimpleDateFormat("ddMMyy").format(new Date()));
		}
		m.setProperty("ULTDOC", new SimpleDateFormat("ddMMyyHHmmss").format(new Date()));
		return m;
	}

	/** A quantity as the drivers format it (the default locale's number), in hundredths. */
	private static long centavos(String valor, NumberFormat formato) {
		try {
			return Math.round(formato.parse(valor.trim()).doubleValue() * 100);
		} catch (ParseException e) {
			return 0;
		}
	}

	/** An amount as the printer takes it, digits, a decimal separator and two decimals, in cents; -1 if it is none. */
	private static long valor(String valor) {
		return valor.matches("\\d+[.,]\\d{2}") ? Long.parseLong(valor.replaceAll("\\D", "")) : -1;
	}

	/** The Redução Z's data, as DadosUltimaReducaoMFD gives them; the movement's totals start again. */
	private static void reducao(Properties m) {
		StringBuilder d = new StringBuilder(String.format("00,%04d,%04d,%06d,%06d,%06d,%06d,000000,0000,0000,0000,0000,%04d,0000,0000,%018d,%014d",
				get(m, "CRO") + 1, get(m, "CRZ"), get(m, "COO"), get(m, "GNF"), get(m, "CCF"), get(m, "GRG"), get(m, "CDC"), get(m, "GT"),
				get(m, "TRIB")));
		for (String total : new String[] { "0", "0", "0", "0", "0", "0", "DESC", "0", "0", "0", "CAN", "0", "0", "0", "0", "0", "0", "0" }) {
			d.append(String.format(",%014d", get(m, total)));
		}
		m.setProperty("ZDADOS", d.append(",01T1200,").append(m.getProperty("ZMOV")).toString());
		for (String total : new String[] { "VB", "TRIB", "DESC", "CAN" }) {
			m.remove(total);
		}
		m.stringPropertyNames().stream().filter(n -> n.startsWith("PG.")).forEach(m::remove);
		m.setProperty("MOV", "000000");
	}

	public static int AbreComprovanteNaoFiscalVinculado(String p1, String p2, String p3) {
		return guardar(documento("CDC"));
	}

	public static int AbreCupom(String p1) {
		Properties m = documento("CCF");
		m.stringPropertyNames().stream().filter(n -> n.startsWith("CUPOM")).forEach(m::remove);
		return guardar(m);
	}

	public static int AbreRelatorioGerencialMFD(String p1) {
		return guardar(documento("GRG"));
	}

	public static int ArquivoMFDPath(String p1, String p2, String p3, String p4, String p5, String p6, int p7, String p8, String p9, int p10) {
		return OK;
	}

	public static int CancelaCupom() {
		return guardar(documento());
	}

	public static int CancelaItemGenerico(String p1) {
		Properties m = memoria();
		long item = get(m, "CUPOM.ITEM." + p1.trim());
		add(m, "CUPOM", -item);
		add(m, "CAN", item);
		return guardar(m);
	}

	public static int DownloadMFD(String p1, String p2, String p3, String p4, String p5) {
		return "2".equals(p2) && !(p3.matches("\\d+") && p4.matches("\\d+")) ? PARAMETRO_INCORRETO : OK;
	}

	public static int EfetuaFormaPagamento(String p1, String p2) {
		if (valor(p2) < 0) {
			return PARAMETRO_INCORRETO;
		}
		Properties m = memoria();
		add(m, "PG." + p1, valor(p2));
		return guardar(m);
	}

	public static int EspelhoMFD(String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
		return OK;
	}

	public static int FechaComprovanteNaoFiscalVinculado() {
		return OK;
	}

	public static int FechaRelatorioGerencial() {
		return OK;
	}

	public static int FinalizaModoTEF() {
		return OK;
	}

	public static int GeraRegistrosSpedMFD(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9) {
		return OK;
	}

	public static int HabilitaDesabilitaRetornoEstendidoMFD(String p1) {
		return OK;
	}

	public static int IniciaFechamentoCupom(String p1, String p2, String p3) {
		if (valor(p3) < 0) {
			return PARAMETRO_INCORRETO;
		}
		Properties m = memoria();
		if ("D".equals(p1) && "$".equals(p2)) {
			m.setProperty("CUPOM.DESC", String.valueOf(valor(p3)));
		}
		return guardar(m);
	}

	public static int IniciaModoTEF() {
		return OK;
	}

	public static int LeituraMemoriaFiscalDataMFD(String p1, String p2, String p3) {
		return OK;
	}

	public static int LeituraMemoriaFiscalReducaoMFD(String p1, String p2, String p3) {
		return OK;
	}

	public static int LeituraMemoriaFiscalSerialDataMFD(String p1, String p2, String p3) {
		return OK;
	}

	public static int LeituraMemoriaFiscalSerialReducaoMFD(String p1, String p2, String p3) {
		return OK;
	}

	public static int LeituraX() {
		return guardar(documento());
	}

	public static int NomeiaRelatorioGerencialMFD(String p1, String p2) {
		return OK;
	}

	public static int ReducaoZ(String p1, String p2) {
		Properties m = documento("CRZ");
		Date agora = new Date();
		m.setProperty("ZMOV", m.getProperty("MOV"));
		m.setProperty("ZDATA", new SimpleDateFormat("ddMMyy").format(agora));
		m.setProperty("ZHORA", new SimpleDateFormat("HHmmss").format(agora));
		reducao(m);
		return guardar(m);
	}

	public static int RelatorioSintegraMFD(int p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14) {
		return OK;
	}

	public static int TerminaFechamentoCupom(String p1) {
		Properties m = memoria();
		long liquido = get(m, "CUPOM") - get(m, "CUPOM.DESC");
		add(m, "VB", get(m, "CUPOM"));
		add(m, "DESC", get(m, "CUPOM.DESC"));
		add(m, "TRIB", liquido);
		add(m, "GT", liquido);
		return guardar(m);
	}

	public static int TerminaFechamentoCupomPreVenda(String p1, String p2, String p3) {
		return TerminaFechamentoCupom(p3);
	}

	public static int UsaComprovanteNaoFiscalVinculado(String p1) {
		return OK;
	}

	public static int UsaRelatorioGerencialMFD(String p1) {
		return OK;
	}

	public static int VendeItem(String p1, String p2, String p3, String p4, String p5, int p6, String p7, String p8, String p9) {
		if (valor(p7) < 0) {
			return PARAMETRO_INCORRETO;
		}
		Properties m = memoria();
		long item = valor(p7) * centavos(p5, NumberFormat.getInstance()) / 100;
		add(m, "CUPOM.ITENS", 1);
		m.setProperty("CUPOM.ITEM." + get(m, "CUPOM.ITENS"), String.valueOf(item));
		add(m, "CUPOM", item);
		return guardar(m);
	}

	public static int VerificaImpressoraLigada() {
		return OK;
	}

	public static int VendaBruta(BemaString value) {
		return fill(String.format("%018d", get(memoria(), "VB")), value);
	}

	public static int GrandeTotal(BemaString value) {
		return fill(String.format("%018d", get(memoria(), "GT")), value);
	}

	public static int NumeroCaixa(BemaString value) {
		return fill("001", value);
	}

	public static int NumeroCupom(BemaString value) {
		return fill(String.format("%06d", get(memoria(), "COO")), value);
	}

	public static int ContadorCupomFiscalMFD(BemaString value) {
		return fill(String.format("%06d", get(memoria(), "CCF")), value);
	}

	public static int ContadorComprovantesCreditoMFD(BemaString value) {
		return fill(String.format("%04d", get(memoria(), "CDC")), value);
	}

	public static int ContadorRelatoriosGerenciaisMFD(BemaString value) {
		return fill(String.format("%06d", get(memoria(), "GRG")), value);
	}

	public static int NumeroOperacoesNaoFiscais(BemaString value) {
		return fill(String.format("%06d", get(memoria(), "GNF")), value);
	}

	public static int NumeroSubstituicoesProprietario(BemaString value) {
		return fill("0001", value);
	}

	public static int DataMovimento(BemaString date) {
		return fill(memoria().getProperty("MOV"), date);
	}

	public static int DataMovimentoUltimaReducaoMFD(BemaString date) {
		return fill(memoria().getProperty("ZMOV"), date);
	}

	public static int VersaoDll(BemaString value) {
		return fill("", value);
	}

	public static int NumeroSerie(BemaString value) {
		return fill("BE0505SC000000000002", value);
	}

	public static int NumeroSerieMFD(BemaString value) {
		return fill("BR0305ECF0002", value);
	}

	public static int VersaoFirmware(BemaString value) {
		return fill("010001", value);
	}

	public static int RetornoAliquotas(BemaString value) {
		return fill("1200" + ",0000".repeat(15), value);
	}

	/** The payment forms (Dinheiro always programmed) with the movement's totals: 56 characters each. */
	public static int VerificaFormasPagamento(BemaString value) {
		Properties m = memoria();
		m.putIfAbsent("PG.Dinheiro", "0");
		StringBuilder formas = new StringBuilder();
		for (String forma : new java.util.TreeSet<>(m.stringPropertyNames())) {
			if (forma.startsWith("PG.")) {
				formas.append(formas.length() > 0 ? "," : "").append(String.format("%-16.16s%020d%020d", forma.substring(3), 0, get(m, forma)));
			}
		}
		return fill(formas.toString(), value);
	}

	public static int VerificaRelatorioGerencialMFD(BemaString value) {
		return fill("", value);
	}

	public static int DadosUltimaReducaoMFD(BemaString value) {
		return fill(memoria().getProperty("ZDADOS"), value);
	}

	public static int DataHoraReducao(BemaString date, BemaString time) {
		Properties m = memoria();
		fill(m.getProperty("ZDATA"), date);
		return fill(m.getProperty("ZHORA"), time);
	}

	public static int DataHoraUltimoDocumentoMFD(BemaString dateTime) {
		return fill(memoria().getProperty("ULTDOC"), dateTime);
	}

	public static int DataHoraImpressora(BemaString date, BemaString time) {
		Date now = new Date();
		fill(new SimpleDateFormat("ddMMyy").format(now), date);
		return fill(new SimpleDateFormat("HHmmss").format(now), time);
	}

	public static int DataHoraGravacaoUsuarioSWBasicoMFAdicional(BemaString user, BemaString software, BemaString additional) {
		return fill("", user, software, additional);
	}

	public static int MarcaModeloTipoImpressoraMFD(BemaString brand, BemaString model, BemaString type) {
		fill("BEMATECH", brand);
		fill("MP-4000 TH FI", model);
		return fill("ECF-IF", type);
	}

	public static int genkkey(BemaString publicKey, BemaString privateKey) {
		return fill("", publicKey, privateKey);
	}

	public static int RetornoImpressoraMFD(BemaInteger ack, BemaInteger st1, BemaInteger st2, BemaInteger st3) {
		ack.number = 6;
		st1.number = 0;
		st2.number = 0;
		st3.number = 0;
		return OK;
	}

	public static int VerificaEstadoImpressoraMFD(BemaInteger ack, BemaInteger st1, BemaInteger st2, BemaInteger st3) {
		return RetornoImpressoraMFD(ack, st1, st2, st3);
	}

	private static int fill(String text, BemaString... outputs) {
		for (BemaString output : outputs) {
			output.buffer = text;
		}
		return OK;
	}
}
