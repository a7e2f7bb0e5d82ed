/*
 * Stand-in for Bematech's bemajava JNI library, which no package registry serves: only the members
 * the spool's Bematech drivers call. There is no printer behind it. Every call returns 1, the
 * library's success code; the status bytes carry no error bits (ACK 6, ST1, ST2 and ST3 0); and
 * the outputs are those of a printer with nothing recorded: counters and totals "0", movement and
 * reduction dates "000000" (no date), texts empty. The printer clock is this machine's.
 */
package bemajava;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The Bematech fiscal printer calls. */
public final class Bematech {

	private static final int OK = 1;

	private Bematech() {
	}

	public static int AbreComprovanteNaoFiscalVinculado(String p1, String p2, String p3) {
		return OK;
	}

	public static int AbreCupom(String p1) {
		return OK;
	}

	public static int AbreRelatorioGerencialMFD(String p1) {
		return OK;
	}

	public static int ArquivoMFDPath(String p1, String p2, String p3, String p4, String p5, String p6, int p7, String p8, String p9, int p10) {
		return OK;
	}

	public static int CancelaCupom() {
		return OK;
	}

	public static int CancelaItemGenerico(String p1) {
		return OK;
	}

	public static int DownloadMFD(String p1, String p2, String p3, String p4, String p5) {
		return OK;
	}

	public static int EfetuaFormaPagamento(String p1, String p2) {
		return OK;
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
		return OK;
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
		return OK;
	}

	public static int NomeiaRelatorioGerencialMFD(String p1, String p2) {
		return OK;
	}

	public static int ReducaoZ(String p1, String p2) {
		return OK;
	}

	public static int RelatorioSintegraMFD(int p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14) {
		return OK;
	}

	public static int TerminaFechamentoCupom(String p1) {
		return OK;
	}

	public static int TerminaFechamentoCupomPreVenda(String p1, String p2, String p3) {
		return OK;
	}

	public static int UsaComprovanteNaoFiscalVinculado(String p1) {
		return OK;
	}

	public static int UsaRelatorioGerencialMFD(String p1) {
		return OK;
	}

	public static int VendeItem(String p1, String p2, String p3, String p4, String p5, int p6, String p7, String p8, String p9) {
		return OK;
	}

	public static int VerificaImpressoraLigada() {
		return OK;
	}

	public static int VendaBruta(BemaString value) {
		return fill("0", value);
	}

	public static int GrandeTotal(BemaString value) {
		return fill("0", value);
	}

	public static int NumeroCaixa(BemaString value) {
		return fill("0", value);
	}

	public static int NumeroCupom(BemaString value) {
		return fill("0", value);
	}

	public static int ContadorCupomFiscalMFD(BemaString value) {
		return fill("0", value);
	}

	public static int ContadorComprovantesCreditoMFD(BemaString value) {
		return fill("0", value);
	}

	public static int ContadorRelatoriosGerenciaisMFD(BemaString value) {
		return fill("0", value);
	}

	public static int NumeroOperacoesNaoFiscais(BemaString value) {
		return fill("0", value);
	}

	public static int NumeroSubstituicoesProprietario(BemaString value) {
		return fill("0", value);
	}

	public static int DataMovimento(BemaString date) {
		return fill("000000", date);
	}

	public static int DataMovimentoUltimaReducaoMFD(BemaString date) {
		return fill("000000", date);
	}

	public static int VersaoDll(BemaString value) {
		return fill("", value);
	}

	public static int NumeroSerie(BemaString value) {
		return fill("", value);
	}

	public static int NumeroSerieMFD(BemaString value) {
		return fill("", value);
	}

	public static int VersaoFirmware(BemaString value) {
		return fill("", value);
	}

	public static int RetornoAliquotas(BemaString value) {
		return fill("", value);
	}

	public static int VerificaFormasPagamento(BemaString value) {
		return fill("", value);
	}

	public static int VerificaRelatorioGerencialMFD(BemaString value) {
		return fill("", value);
	}

	public static int DadosUltimaReducaoMFD(BemaString value) {
		return fill("", value);
	}

	public static int DataHoraReducao(BemaString date, BemaString time) {
		return fill("000000", date, time);
	}

	public static int DataHoraUltimoDocumentoMFD(BemaString dateTime) {
		return fill("000000000000", dateTime);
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
		return fill("", brand, model, type);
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
