/*
 * Stand-in for Daruma's JNI library (br.com.daruma.jni), which no package registry serves: only
 * the members the spool's Daruma and Bematech drivers call. There is no printer behind it. Every
 * call returns 1, the library's success code; the status digits and the last command's error and
 * warning codes are all 0 (no error bits); the other output buffers are left blank.
 */
package br.com.daruma.jni;

import java.util.Arrays;

/** The Daruma fiscal printer calls. */
public final class ECF {

	private static final int OK = 1;

	private ECF() {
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
		return OK;
	}

	public static int iCCDFechar() {
		return OK;
	}

	public static int iCCDImprimirTexto(String p1) {
		return OK;
	}

	public static int iCFAbrirPadrao() {
		return OK;
	}

	public static int iCFCancelar() {
		return OK;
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

	public static int iCFVender(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8) {
		return OK;
	}

	public static int iLeituraX() {
		return OK;
	}

	public static int iMFLer(String p1, String p2) {
		return OK;
	}

	public static int iMFLerSerial(String p1, String p2) {
		return OK;
	}

	public static int iRGAbrir(String p1) {
		return OK;
	}

	public static int iRGFechar() {
		return OK;
	}

	public static int iRGImprimirTexto(String p1) {
		return OK;
	}

	public static int iReducaoZ(String p1, String p2) {
		return OK;
	}

	public static int rEfetuarDownloadMFD(String p1, String p2, String p3, String p4) {
		return OK;
	}

	public static int rGerarEspelhoMFD(String p1, String p2, String p3) {
		return OK;
	}

	public static int rGerarRelatorioOffline(String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
		return OK;
	}

	public static int eInterpretarErro(int p1, char[] p2) {
		return OK;
	}

	public static int rLerRG(char[] p1) {
		return OK;
	}

	public static int rRetornarInformacao(String p1, char[] p2) {
		return OK;
	}

	public static int regRetornaValorChave(String p1, String p2, char[] p3) {
		return OK;
	}

	public static int rStatusImpressora(char[] status) {
		Arrays.fill(status, '0');
		return OK;
	}

	public static int rStatusUltimoCmdStr(char[] error, char[] warning) {
		Arrays.fill(error, '0');
		Arrays.fill(warning, '0');
		return OK;
	}
}
