/*
 * Stand-in for Daruma's JNI library (br.com.daruma.jni), which no package registry serves: only
 * the members the spool's Daruma and Bematech drivers call. There is no printer behind it. Every
 * call returns 1, the library's success code; the status digits are those of a printer in good order
 * (all 0 but the closed drawer's bit, and the bit of the current movement's Redução Z once it
 * is emitted) and the last command's error and warning codes are all 0; the
 * printer's data (rRetornarInformacao) are those of one MACH 2, its counters numbered as a printer
 * numbers its documents (COO each document, CCF each cupom fiscal, CRZ each Redução Z), its grand total
 * (GT) adding each item sold, and kept, as a printer keeps them, in ecf-config/daruma-contadores.properties
 * of the working folder; as a printer, it cancels only a cupom not cancelled yet (the last). The readings
 * of its fiscal memory and MFD asked as files are written, as the library writes them, in the folder of
 * its setting START\LocalArquivos (daruma.framework.jni.UTIL's). The other output buffers are left blank.
 */
package br.com.daruma.jni;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Properties;

/** The Daruma fiscal printer calls. */
public final class ECF {

	private static final int OK = 1;

	/** Set by the Redução Z: the current movement's reduction is emitted, for the rest of this run. */
	private static boolean reducaoZEmitida;

	/** The printer's counters: COO, CCF, CRZ, the grand total GT (in cents) and the CCF of the cupom CANCELADO. */
	private static final File CONTADORES = new File("ecf-config", "daruma-contadores.properties");

	private ECF() {
	}

	private static Properties contadores() {
		Properties p = new Properties();
		try (FileReader in = new FileReader(CONTADORES)) {
			p.load(in);
		} catch (IOException e) {
			// none yet: every counter is 0
		}
		return p;
	}

	/** The counter's value, 0 before its first document. */
	private static long contador(String nome) {
		return Long.parseLong(contadores().getProperty(nome, "0"));
	}

	/** One more document of the counters named (a cupom is a COO and a CCF). */
	private static int numerar(String... nomes) {
		Properties p = contadores();
		for (String nome : nomes) {
			p.setProperty(nome, String.valueOf(contador(nome) + 1));
		}
		return guardar(p);
	}

	private static int guardar(Properties p) {
		CONTADORES.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(CONTADORES)) {
			p.store(out, "Daruma stand-in's counters");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return OK;
	}

	public static int confCadastrar(String p1, String p2, String p3) {
		return OK;
	}

	public static int confHabilitarModoPreVenda() {
		return OK;
	}

	public static int eTEF_TravarTeclado(boolean p1) {
		return OK;
	}

	public static int iCCDAbrirSimplificado(String p1, String p2, String p3, String p4) {
		return numerar("COO");
	}

	public static int iCCDFechar() {
		return OK;
	}

	public static int iCCDImprimirTexto(String p1) {
		return OK;
	}

	public static int iCFAbrirPadrao() {
		return numerar("COO", "CCF");
	}

	/** The last cupom cancelled; refused (0) when none was issued or it is cancelled already. */
	public static int iCFCancelar() {
		Properties p = contadores();
		if (p.getProperty("CCF", "0").equals(p.getProperty("CANCELADO", "0"))) {
			return 0;
		}
		p.setProperty("CANCELADO", p.getProperty("CCF"));
		return guardar(p);
	}

	public static int iCFCancelarItem(String p1) {
		return OK;
	}

	public static int iCFEfetuarPagamento(String p1, String p2, String p3) {
		return OK;
	}

	public static int iCFEncerrarConfigMsg(String p1) {
		return OK;
	}

	public static int iCFEncerrarPadrao() {
		return OK;
	}

	public static int iCFIdentificarConsumidor(String p1, String p2, String p3) {
		return OK;
	}

	public static int iCFTotalizarCupom(String p1, String p2) {
		return OK;
	}

	/** An item sold (its quantity and price as the driver formats them) adds to the grand total. */
	public static int iCFVender(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8) {
		try {
			Properties p = contadores();
			long item = Math.round(NumberFormat.getIntegerInstance().parse(p2).doubleValue()
					* NumberFormat.getCurrencyInstance().parse(p3).doubleValue() * 100);
			p.setProperty("GT", String.valueOf(contador("GT") + item));
			return guardar(p);
		} catch (ParseException e) {
			return 0;
		}
	}

	public static int iLeituraX() {
		return numerar("COO");
	}

	public static int iMFLer(String p1, String p2) {
		return OK;
	}

	/** The fiscal memory's reading of the period, simplified or complete as ECF\LMFCompleta says, as retorno.txt. */
	public static int iMFLerSerial(String p1, String p2) {
		return escrever("retorno.txt", ("1".equals(ajuste("ECF\\LMFCompleta")) ? "LEITURA DA MEMORIA FISCAL COMPLETA"
				: "LEITURA DA MEMORIA FISCAL SIMPLIFICADA"), p1, p2);
	}

	/** A setting of the library (daruma.framework.jni.UTIL's), "" when none is set. */
	private static String ajuste(String chave) {
		Properties p = new Properties();
		try (FileReader in = new FileReader(new File("ecf-config", "daruma-registro.properties"))) {
			p.load(in);
		} catch (IOException e) {
			// none set yet
		}
		return p.getProperty(chave, "");
	}

	/** A file of the library's folder: the reading's title, its period, the printer, its counters and grand total. */
	private static int escrever(String nome, String titulo, String inicio, String fim) {
		File arquivo = new File(new File(ajuste("START\\LocalArquivos")).getAbsolutePath(), nome);
		arquivo.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(arquivo)) {
			out.write(String.format("%s\r\nPERIODO %s A %s\r\nECF DR0311BR000000000001 DARUMA MACH 2\r\nCOO %06d CCF %06d CRZ %04d\r\nGT %018d\r\n",
					titulo, inicio, fim, contador("COO"), contador("CCF"), contador("CRZ"), contador("GT")));
		} catch (IOException e) {
			return 0;
		}
		return OK;
	}

	public static int iRGAbrir(String p1) {
		return numerar("COO");
	}

	public static int iRGFechar() {
		return OK;
	}

	public static int iRGImprimirTexto(String p1) {
		return OK;
	}

	public static int iReducaoZ(String p1, String p2) {
		reducaoZEmitida = true;
		return numerar("COO", "CRZ");
	}

	/** The MFD's data of the period, by COO or dates (DATAM), to the file named. */
	public static int rEfetuarDownloadMFD(String p1, String p2, String p3, String p4) {
		return escrever(p4, "DOWNLOAD DA MFD POR " + p1, p2, p3);
	}

	public static int rGerarEspelhoMFD(String p1, String p2, String p3) {
		return OK;
	}

	/**
	 * The report asked ("SINTEGRA+EAD+…" or "SPED+EAD+…") of the period, by dates (DATAM) or COO, written to the
	 * reports' folder (regRetornaValorChave's: the working folder) as the printer's library names it: a
	 * header with the period and the printer, and a trailer with the count of its lines.
	 */
	public static int rGerarRelatorioOffline(String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
		String tipo = p1.substring(0, p1.indexOf('+'));
		for (String arquivo : "SPED".equals(tipo) ? new String[] { "SPED_DRM.TXT", "SPED_DRM_B.TXT" } : new String[] { "Sintegra.txt" }) {
			try (FileWriter out = new FileWriter(arquivo)) {
				out.write(String.format("10%-8s%-8s%-8s%-20s%06d\r\n90%08d\r\n", p2, p3, p4, "DR0311BR000000000001",
						contador("COO"), 2));
			} catch (IOException e) {
				return 0;
			}
		}
		return OK;
	}

	public static int eInterpretarErro(int p1, char[] p2) {
		return OK;
	}

	public static int eInterpretarAviso(int p1, char[] p2) {
		return OK;
	}

	public static int rLerRG(char[] p1) {
		return OK;
	}

	/** The printer's data by its code: its serial (MFDE), make, model and software; dates are today's. */
	public static int rRetornarInformacao(String p1, char[] p2) {
		String hoy = new java.text.SimpleDateFormat("ddMMyyyyHHmmss").format(new java.util.Date());
		String valor;
		switch (p1) {
		case "72": case "73": case "76": case "85": valor = hoy; break;
		case "134": valor = hoy.substring(0, 8); break;
		case "77": valor = "DR0311BR000000000001"; break;
		case "78": valor = "DR0311BR000000000001"; break;
		case "79": valor = "ECF-IF"; break;
		case "80": valor = "DARUMA"; break;
		case "81": valor = "MACH 2"; break;
		case "83": case "84": valor = "010000"; break;
		case "86": case "94": valor = "01"; break;
		case "1": valor = String.format("%018d", contador("GT")); break;
		case "24": valor = String.format("%04d", contador("CRZ")); break;
		case "26": valor = String.format("%06d", contador("COO")); break;
		case "30": valor = String.format("%06d", contador("CCF")); break;
		default: valor = "0"; break;
		}
		Arrays.fill(p2, ' ');
		valor.getChars(0, Math.min(valor.length(), p2.length), p2, 0);
		return OK;
	}

	/** The library's settings: its reports' folder (START, LocalArquivosRelatorios) is the working folder. */
	public static int regRetornaValorChave(String p1, String p2, char[] p3) {
		String valor = "LocalArquivosRelatorios".equals(p2) ? new File("").getAbsolutePath() : "";
		Arrays.fill(p3, ' ');
		valor.getChars(0, Math.min(valor.length(), p3.length), p3, 0);
		return OK;
	}

	public static int rStatusImpressora(char[] status) {
		Arrays.fill(status, '0');
		// bit 16 set: the cash drawer is closed (its bit is 0 while open)
		status[4] = '8';
		// bit 12 set: the Redução Z of the current movement is emitted
		if (reducaoZEmitida) {
			status[3] = '8';
		}
		return OK;
	}

	public static int rStatusUltimoCmdStr(char[] error, char[] warning) {
		Arrays.fill(error, '0');
		Arrays.fill(warning, '0');
		return OK;
	}
}
