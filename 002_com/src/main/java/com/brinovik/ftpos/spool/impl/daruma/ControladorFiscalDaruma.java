/*
 * Drives a fiscal printer through the native ECF and UTIL bindings: opening, itemising,
 * totalising, paying and closing coupons, credit/debit vouchers, general reports, X and Z
 * readings, fiscal-memory readings and MFD downloads. Most printing methods first call
 * verificarInicioImpressao, which reads the printer's 14-character hex status through
 * consultarEstadoECF. That status is expanded into 56 bits, and obterEstadoECF maps each bit index
 * to a state flag; the operation is refused when one of a few states is set. Native calls return
 * an int: most methods count only 1 as success, report generators defer to
 * validador.verificarEstado, and gerarArquivoMFD accepts any positive value. Methods that write
 * files first set the library's output-directory setting to PAFECF.ECF_DIR, so the native call
 * writes there.
 */
package com.brinovik.ftpos.spool.impl.daruma;

import br.com.daruma.jni.ECF;

import com.brinovik.ftpos.spool.impl.ControladorFiscalBaseBrasil;
import com.brinovik.ftpos.spool.impl.pafecf.Campanha;
import com.brinovik.ftpos.spool.impl.pafecf.ECFModel;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF.Estado;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF.TipoEstadoECF;
import com.brinovik.ftpos.spool.impl.pafecf.GerarArquivoMovECF;
import com.brinovik.ftpos.spool.impl.pafecf.IdentificacaoPAFECF;
import com.brinovik.ftpos.spool.impl.pafecf.PAFECF;
import com.brinovik.ftpos.spool.impl.pafecf.UtilMD5;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import daruma.framework.jni.UTIL;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ControladorFiscalDaruma extends ControladorFiscalBaseBrasil<ValidadorFiscalDaruma> {

	/**
	 * Shared ddMMyy formatter; getInformacaoECF declares a local sdf with a different pattern that
	 * shadows this field inside that method.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");

	public ControladorFiscalDaruma(Dispositivo dispositivo) {
		// The class literal passed here matches the type parameter ValidadorFiscalDaruma.
		super(dispositivo, ValidadorFiscalDaruma.class);
	}

	@Override
	public boolean emitirMovimentPorECF(String prazIni, String prazFin, ECFModel ecf) {
		new GerarArquivoMovECF();
		return false;
	}

	@Override
	public String obtTextoExpandido(String texto) {
		// Text is returned unchanged; this printer gets no expanded-font markup.
		return texto;
	}

	@Override
	public boolean encerrarCupom(String md5, String idPrevenda, Campanha campanha) {

		boolean status = false;
		StringBuilder msgAdicional = new StringBuilder();
		// The footer message is "MD5:<md5> " followed by the pre-sale id, e.g. md5 "abc" and id
		// "7" give "MD5:abc 7"; either part is left out when null.
		if (md5 != null) {
			msgAdicional.append(new StringBuilder("MD5:").append(md5).append(" ").toString());
		}
		if (idPrevenda != null) {
			msgAdicional.append(idPrevenda);
		}

		if (campanha != null && !Campanha.PADRAO.equals(campanha)) {
			switch (campanha) {
			default:
			}
		}

		// The closing command is sent only if the status check allows printing; a non-empty
		// message selects the variant that prints it, otherwise the standard close is used.
		status = verificarInicioImpressao();
		if (status) {
			if (msgAdicional.length() > 0) {
				status = ECF.iCFEncerrarConfigMsg(msgAdicional.toString()) == 1;
			} else {
				status = ECF.iCFEncerrarPadrao() == 1;
			}
		}
		return status;
	}

	@Override
	public boolean emitirLeituraX() {
		// Same guard pattern as the other printing commands: a status refusal returns false
		// without contacting the printer command set.
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			retorno = ECF.iLeituraX() == 1;
		}

		return retorno;
	}

	@Override
	public boolean emitirReducaoZ(String date, String hour) {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// date and hour are handed to the native call as given, with no reformatting here.
			retorno = ECF.iReducaoZ(date, hour) == 1;
		}
		return retorno;
	}

	/**
	 * Maps one status bit to a state: ativo is true when the bit is '0', and some cases pass
	 * !ativo so that a '1' bit reads as active. Indexes 10, 36, 40, 42 and anything above 55
	 * return null and are skipped by the caller. Several cases return the same ESTADO_GENERICO
	 * constant configured through chained setters with a different message.
	 */
	private EstadoECF.TipoEstadoECF obterEstadoECF(char binario, int index) {
		Boolean ativo = "0".equals(String.valueOf(binario));
		switch (index) {
		case 0:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MODO_FISCAL").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 1:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("JUMPER_FECHADO").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 2:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MF_PRESENTE").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 3:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MFDE_PRESENTE").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 4:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MF_DISPONIVEL").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 5:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MFDE_DISPONIVEL").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 6:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MF_INICIALIZADA").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 7:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MFDE_INICIALIZADA").setAtivo(ativo)
					.setBloqueiaECF(!ativo);
		case 8:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("USUARIO_PROGRAMADO").setAtivo(ativo)
					.setBloqueiaECF(!ativo);
		case 9:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("TABELA_GT_PROGRAMADA").setAtivo(ativo)
					.setBloqueiaECF(!ativo);
		case 11:
			// From this case on several states take !ativo, so for these a set bit means the state
			// holds.
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("DIA_FISCAL_ABERTO").setAtivo(!ativo).setBloqueiaECF(ativo);
		case 12:
			return TipoEstadoECF.RZ_ATUAL_EMITIDA.setAtivo(!ativo);
		case 13:
			return TipoEstadoECF.RZ_DIA_ANTERIOR_PENDENTE.setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 14:
			// NEAR_END is reported but setBloqueiaECF(false) keeps it from being marked as
			// blocking.
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("NEAR_END").setAtivo(!ativo).setBloqueiaECF(false);
		case 15:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("BOBINA_PRESENTE").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 16:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("GAVETA_ABERTA").setAtivo(ativo).setBloqueiaECF(ativo);
		case 17:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("SLIP_SELECIONADO").setAtivo(ativo).setBloqueiaECF(false);
		case 18:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("CHEQUE_PRESENTE").setAtivo(!ativo).setBloqueiaECF(false);
		case 19:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("DOCUMENTO_POSICIONADO").setAtivo(!ativo)
					.setBloqueiaECF(ativo);
		case 20:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("BUFFER_COMUNICACAO_VAZIO").setAtivo(!ativo)
					.setBloqueiaECF(false);
		case 21:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("PORTA_SERIAL_FISCO_LIVRE").setAtivo(ativo)
					.setBloqueiaECF(false);
		case 22:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ECF_ONLINE").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 23:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("IMPRESSAO_EM_ANDAMENTO").setAtivo(!ativo)
					.setBloqueiaECF(!ativo);
		case 24:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("LAMINA_GUILHOTINA_ABERTA").setAtivo(ativo)
					.setBloqueiaECF(!ativo);
		case 25:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ECF_EM_OPERACAO").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 26:
			return TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO.setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 27:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ENERGIA_OK").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 28:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("AGUARDANDO_BOBINA").setAtivo(!ativo)
					.setBloqueiaECF(!ativo);
		case 29:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("AGUARDANDO_POSICIONAMENTO_DOCUMENTO").setAtivo(!ativo)
					.setBloqueiaECF(!ativo);
		case 30:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("CHEQUE_POSICIONADO").setAtivo(ativo).setBloqueiaECF(false);
		case 31:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("AGUARDANDO_REMOCAO_DOCUMENTO").setAtivo(!ativo)
					.setBloqueiaECF(!ativo);
		case 32:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ECF_OPERACIONAL").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 33:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ECF_ATIVO").setAtivo(ativo).setBloqueiaECF(!ativo);
		case 34:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("IMPEDIMENTO_MIT").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 35:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("TAMPA_ABERTA").setAtivo(ativo).setBloqueiaECF(false);
		case 37:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("TAMPA_CABECA_TERMICA_ABERTA").setAtivo(!ativo)
					.setBloqueiaECF(!ativo);
		case 38:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("IMPRESSAO_PAUSADA").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 39:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("BUZINA_ATIVA").setAtivo(!ativo).setBloqueiaECF(false);
		case 41:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MODULO_IMPRESSOR_OK").setAtivo(!ativo).setBloqueiaECF(ativo);
		case 43:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("RELOGIO_EM_FALHA").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 44:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("SUPERAQUECIMENTO_CABECA_TERMICA").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 45:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("GRAVANDO_MFDE").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 46:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ENTRANDO_SAINDO_MIT").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 47:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("INICIACAO_CONCLUIDA").setAtivo(!ativo).setBloqueiaECF(false);
		case 48:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ERRO_LEITURA_MFDE").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 49:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ERRO_GRAVAR_MFDE").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 50:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MF_REMOVIDA").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 51:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("MT_INCONSISTENTE").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 52:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ERRO_LEITURA_MF").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 53:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ERRO_GRAVACAO_MF").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 54:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("ERRO_RTC").setAtivo(!ativo).setBloqueiaECF(!ativo);
		case 55:
			return TipoEstadoECF.ESTADO_GENERICO.setMensagem("CLICHE_DANIFICADO").setAtivo(!ativo).setBloqueiaECF(!ativo);
		default:
			// Unmapped bit positions yield null.
			return null;
		}
	}

	@Override
	public boolean consultarEstadoECF(EstadoECF estado) {
		// The native call fills 14 hex characters, which expand to 56 bits, indexes 0 to 55.
		char[] estadoC = new char[14];

		int retVal = ECF.rStatusImpressora(estadoC);

		// States are added only when the call returns 1 and a target was given; otherwise nothing
		// is added and false is returned after logging.
		if (estado != null && retVal == 1) {
			StringBuilder estadosBinarios = new StringBuilder();

			// cada digito hexadecimal do status vira 4 bits
			for (char set : estadoC) {
				// Each hex char goes hex to int, to a binary string, to an int of those digits,
				// then is zero-padded to four places, e.g. 'A' gives 10, then "1010", then 1010,
				// then "1010", while '1' gives 1, then "1", then 1, then "0001". A non-hex
				// character throws NumberFormatException.
				estadosBinarios.append(
						String.format("%04d", Integer.valueOf(Integer.toBinaryString(Integer.valueOf(String.valueOf(set), 16)))));
			}

			TipoEstadoECF tipoEstadoECF = null;
			// The bit index is the position in the concatenated string, so the first character's
			// high bit is index 0.
			for (int i = 0; i < estadosBinarios.length(); i++) {
				tipoEstadoECF = obterEstadoECF(estadosBinarios.charAt(i), i);
				if (tipoEstadoECF != null) {
					estado.addEstadoECF(tipoEstadoECF);
				}
			}
			return true;
		}

		logger.error("...................impressora nao responde......");
		return false;
	}

	@Override
	public ImpressoraECF getInformacaoECF() {
		// Fills an ImpressoraECF by querying each EnumInformacaoECFDaruma code into a buffer of
		// that entry's total size and trimming the result.
		ImpressoraECF ecf = new ImpressoraECF();
		// Pattern kk is hour of day from 1 to 24.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");
		try {
			for (EnumInformacaoECFDaruma info : EnumInformacaoECFDaruma.values()) {
				char[] parametro = new char[info.getTamanhoTotal()];

				ECF.rRetornarInformacao(String.valueOf(info.getCodigo()), parametro);

				String valor = String.valueOf(parametro).trim();

				switch (info) {
				case GT:
					ecf.setGt(valor);
					break;
				case CRZ:
					ecf.setCrz(valor);
					break;
				case COO:
					ecf.setCoo(valor);
					break;
				case CCF:
					ecf.setCcf(valor);
					break;
				case DT_ABERTURA_ULTIMO_DOCUMENTO:
					// Date entries go through converterData and are then formatted back to text;
					// an unparseable value throws there.
					ecf.setDataUltimoDocumentoAberto(converterData(valor));
					ecf.setDataUltimoDocumentoAbertoString(sdf.format(ecf.getDataUltimoDocumentoAberto()));
					break;
				case DT_FECHAMENTO_ULTIMO_DOCUMENTO:
					ecf.setDataUltimoDocumentoFechado(converterData(valor));
					ecf.setDataUltimoDocumentoFechadoString(sdf.format(ecf.getDataUltimoDocumentoFechado()));
					break;
				case DT_PRIMEIRA_EXEC_SB:
					ecf.setDataPrimeiraExeSB(converterData(valor));
					ecf.setDataPrimeiraExeSBString(sdf.format(ecf.getDataPrimeiraExeSB()));
					break;
				case NUMERO_SERIE_MFDE:
					ecf.setNs(valor);
					break;
				case NUMERO_FABRICACAO_ECF:
					ecf.setNf(valor);
					break;
				case TIPO_ECF:
					ecf.setTipoECF(valor);
					break;
				case MARCA_ECF:
					ecf.setMarcaECF(valor);
					break;
				case MODELO_ECF:
					ecf.setModeloECF(valor);
					break;
				case VERSAO_SB_INSTALADO:
					ecf.setVsb(valor);
					break;
				case VERSAO_SB_MF:
					ecf.setVersaoSBGravadoMF(valor);
					break;
				case DT_ATUALIZACAO_VERSAO_SB:
					ecf.setDataAtualizacaoSB(converterData(valor));
					ecf.setDataAtualizacaoSBString(sdf.format(ecf.getDataAtualizacaoSB()));
					break;
				case NUM_ORD_SEQ_VS_SB:
					ecf.setNumOrdemSeqVersaoSB(valor);
					break;
				case NUM_ORD_SEQ_USUARIO:
					ecf.setNumeroCaixa(valor);
					break;
				case DT_ULTIMO_MOVIMENTO:
					ecf.setDataUltimoMovimento(converterData(valor));
					ecf.setDataUltimoMovimentoString(sdf.format(ecf.getDataUltimoMovimento()));
					break;
				default:
					break;
				}
			}
		} catch (RuntimeException rex) {
			rex.printStackTrace();
		}

		return ecf;
	}

	/**
	 * Parses ddMMyyyy with an optional HHmmss suffix by fixed substring positions. With only 8
	 * characters, the time fields and milliseconds keep the current time from
	 * Calendar.getInstance. Input shorter than 8, or between 9 and 13 characters, throws
	 * StringIndexOutOfBoundsException; non-digits throw NumberFormatException.
	 */
	private Date converterData(String modelo) {

		Calendar c = Calendar.getInstance(new Locale("pt", "BR"));
		c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(modelo.substring(0, 2)));
		// Calendar months are zero-based, so "12" becomes 11.
		c.set(Calendar.MONTH, Integer.parseInt(modelo.substring(2, 4)) - 1);
		c.set(Calendar.YEAR, Integer.valueOf(modelo.substring(4, 8)));

		if (modelo.length() > 8) {
			c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(modelo.substring(8, 10)));
			c.set(Calendar.MINUTE, Integer.valueOf(modelo.substring(10, 12)));
			c.set(Calendar.SECOND, Integer.valueOf(modelo.substring(12, 14)));
		}

		return c.getTime();
	}

	/**
	 * Decides whether a printing command may proceed. It returns false when the status read adds
	 * no states, which is what happens when the printer does not answer. It also returns false
	 * when AGUARDANDO_BOBINA or GAVETA_ABERTA is active, or when ECF_ONLINE, ECF_OPERACIONAL or
	 * TAMPA_ABERTA is inactive. The bloqueiaECF flags set by obterEstadoECF are not consulted
	 * here.
	 */
	protected boolean verificarInicioImpressao() {
		EstadoECF lista = new EstadoECF();

		consultarEstadoECF(lista);

		if (lista.getListaEstados() != null && !lista.getListaEstados().isEmpty()) {
			for (Estado estado : lista.getListaEstados()) {
				// Only generic states are inspected; typed states such as RZ_DIA_ANTERIOR_PENDENTE
				// or ALGUM_DOCUMENTO_ABERTO fall to default and do not stop printing.
				switch (estado.getTipo()) {
				case ESTADO_GENERICO:

					if ("AGUARDANDO_BOBINA".equals(estado.getMensagem()) && estado.isAtivo()) {
						return false;
					}
					if ("GAVETA_ABERTA".equals(estado.getMensagem()) && estado.isAtivo()) {
						return false;
					}
					if ("ECF_ONLINE".equals(estado.getMensagem()) && !estado.isAtivo()) {
						return false;
					}
					if ("ECF_OPERACIONAL".equals(estado.getMensagem()) && !estado.isAtivo()) {
						return false;
					}
					if ("TAMPA_ABERTA".equals(estado.getMensagem()) && !estado.isAtivo()) {
						return false;
					}
					break;

				default:
					break;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Emite a leitura da memória fiscal (completa ou simplificada) na impressora
	 * ou, com outputFile, gera o arquivo assinado em PAFECF.ECF_DIR.
	 */
	private boolean gerarRelatorio_ECF_Daruma(final String prazIni, final String prazFin, boolean isSimplificada,
			final boolean outputFile) {
		if (isSimplificada) {
			// The LMFCompleta setting selects simplified ("0") or complete ("1") output for the
			// following read call.
			UTIL.regAlterarValor_Daruma("ECF\\LMFCompleta", "0");
		} else {
			UTIL.regAlterarValor_Daruma("ECF\\LMFCompleta", "1");
		}

		int response;
		if (outputFile) {
			// Path gets a trailing separator so the library writes its output file inside ECF_DIR.
			UTIL.regAlterarValor_Daruma("START\\LocalArquivos",
					new StringBuilder(PAFECF.ECF_DIR.getAbsolutePath()).append(File.separator).toString());

			response = ECF.iMFLerSerial(prazIni, prazFin);
			// Renaming and signing run only when the read returned 1; otherwise the raw response
			// still goes to the validator.
			if (response == 1) {
				try {
					// renomear o arquivo
					final File retornoTXT = new File(PAFECF.ECF_DIR, "retorno.txt");
					final File arquivoLM = isSimplificada ? PAFECF.ARQ_LMFS : PAFECF.ARQ_LMFC;
					// The old report is deleted first so the rename does not meet an existing
					// target. The boolean results of delete and renameTo are not checked; an exception
					// or a file that cannot be signed turns the result into false.
					if (arquivoLM.exists()) {
						arquivoLM.delete();
					}
					if (retornoTXT.exists() && retornoTXT.isFile()) {
						retornoTXT.renameTo(arquivoLM);
					}

					if (!UtilMD5.assinarArquivoEAD(arquivoLM)) {
						return false;
					}

				} catch (final Exception e) {
					return false;
				}
			}
		} else {
			response = ECF.iMFLer(prazIni, prazFin);
		}

		// On the file path, the validator's verdict is returned unless signing or an exception
		// already returned false.
		return validador.verificarEstado(response);
	}

	@Override
	public boolean emitirMemoriaFiscalSimplData(Calendar inicio, Calendar fim, boolean outputFile) {
		// Builds ddMMyy; the year is cut to its last two digits, parsed and padded again, so a
		// year ending in 07 becomes 7 and then "07".
		final String dataInicio = String.format("%02d%02d%02d", inicio.get(Calendar.DAY_OF_MONTH),
				inicio.get(Calendar.MONTH) + 1,
				Integer.parseInt(String.valueOf(inicio.get(Calendar.YEAR)).substring(2)));
		final String dataLimite = String.format("%02d%02d%02d", fim.get(Calendar.DAY_OF_MONTH), fim.get(Calendar.MONTH) + 1,
				Integer.parseInt(String.valueOf(fim.get(Calendar.YEAR)).substring(2)));
		return gerarRelatorio_ECF_Daruma(dataInicio, dataLimite, true, outputFile);
	}

	@Override
	public boolean emitirMemoriaFiscalSimplCRZ(String prazIni, String prazFin, boolean outputFile) {
		// CRZ bounds are zero-padded to six digits, e.g. "42" becomes "000042"; non-numeric input
		// throws NumberFormatException.
		return gerarRelatorio_ECF_Daruma(String.format("%06d", Integer.parseInt(prazIni)), String.format("%06d", Integer.parseInt(prazFin)), true, outputFile);
	}

	@Override
	public boolean emitirMemoriaFiscalCompData(Calendar prazIni, Calendar prazFin, boolean outputFile) {
		// Same ddMMyy construction as the simplified date variant, but with the complete-reading
		// flag.
		final String dataInicio = String.format("%02d%02d%02d", prazIni.get(Calendar.DAY_OF_MONTH), prazIni.get(Calendar.MONTH) + 1, Integer.parseInt(String.valueOf(prazIni.get(Calendar.YEAR)).substring(2)));
		final String dataLimite = String.format("%02d%02d%02d", prazFin.get(Calendar.DAY_OF_MONTH), prazFin.get(Calendar.MONTH) + 1, Integer.parseInt(String.valueOf(prazFin.get(Calendar.YEAR)).substring(2)));
		return gerarRelatorio_ECF_Daruma(dataInicio, dataLimite, false, outputFile);
	}

	@Override
	public boolean emitirMemoriaFiscalCompCRZ(String prazIni, String prazFin, boolean outputFile) {
		// Complete-reading counterpart of emitirMemoriaFiscalSimplCRZ, with the same six-digit
		// padding.
		return gerarRelatorio_ECF_Daruma(String.format("%06d", Integer.parseInt(prazIni)), String.format("%06d", Integer.parseInt(prazFin)), false, outputFile);
	}

	@Override
	public void desconectar() {
	}

	@Override
	public boolean emitirIdentificacaoPAF(IdentificacaoPAFECF identificacaoPAFECF, List<ImpressoraECF> ecfs) {
		// buscar relatorio
		final char[] relatoriosCadastrados = new char[60 * 6];
		if (ECF.rLerRG(relatoriosCadastrados) != 1) {
			return false;
		}
		String relatorios = new String(relatoriosCadastrados);
		if (!relatorios.contains("ID PAF-ECF")) {
			if (ECF.confCadastrar("RG", "ID PAF-ECF", "|") != 1) {
				return false;
			}
		}

		// Open, print and close must each return 1; the first failure returns false at once.
		if (ECF.iRGAbrir("ID PAF-ECF") != 1) {
			return false;
		}
		if (ECF.iRGImprimirTexto(IdentificacaoPAFECF.getTexto(identificacaoPAFECF)) != 1) {
			return false;
		}
		if (ECF.iRGFechar() != 1) {
			return false;
		}

		return true;
	}

	@Override
	public boolean emitirConfParamsPAF(String params) {
		// buscar relatorio
		final char[] relatoriosCadastrados = new char[60 * 6];
		if (ECF.rLerRG(relatoriosCadastrados) != 1) {
			return false;
		}

		// Same register-if-missing step as emitirIdentificacaoPAF, for the "PAF-ECF PARAM" report.
		final String relatorios = new String(relatoriosCadastrados);
		if (!relatorios.contains("PAF-ECF PARAM")) {
			if (ECF.confCadastrar("RG", "PAF-ECF PARAM", "|") != 1) {
				return false;
			}
		}

		// imprimir relatorio do PAF-ECF
		if (ECF.iRGAbrir("PAF-ECF PARAM") != 1) {
			return false;
		}

		/*
		 * O texto é enviado em blocos de até maxLength caracteres. Se houver quebra
		 * de linha nos últimos maxLine caracteres do bloco, o bloco é cortado logo
		 * após o último '\n' e o restante segue no próximo envio.
		 */
		int maxLength = 619;
		// Only the last 48 characters of a chunk are searched for a newline, which keeps a cut
		// chunk within 48 characters of the 619 limit.
		int maxLine = 48;
		int window = 0;
		do {
			String aux;
			// Example with 1000 characters: the first chunk is characters 0 to 618, and window
			// becomes 619.
			if (window + maxLength < params.length()) {
				aux = params.substring(window, window + maxLength);
			} else {
				aux = params.substring(window);
			}
			window += aux.length();
			// Continuing the example, a newline at index 600 gives recuo 619 - 600 - 1 = 18, so
			// window drops back to 601 and the chunk ends with that newline. Math.max keeps the
			// search start at 0 for chunks shorter than 48.
			if (aux.substring(Math.max(0, aux.length() - maxLine)).contains("\n")) {
				int recuo = aux.length() - aux.lastIndexOf("\n") - 1;
				window -= recuo;
				aux = aux.substring(0, aux.length() - recuo);
			}

			// An empty params string still sends one empty text before the loop exits, because the
			// do-while body runs once; a null params throws NullPointerException.
			if (ECF.iRGImprimirTexto(aux) != 1) {
				return false;
			}
		} while (window < params.length());

		if (ECF.iRGFechar() != 1) {
			return false;
		}

		return true;
	}

	@Override
	public boolean gerarArquivoMFD(String prazIni, String prazFin, boolean crz) {
		int response;
		// The output directory is set and any previous MFD file deleted before the download, so
		// the result is a fresh ARQ_MFD in ECF_DIR.
		UTIL.regAlterarValor_Daruma("START\\LocalArquivos",
				new StringBuilder(PAFECF.ECF_DIR.getAbsolutePath()).append(File.separator).toString());

		PAFECF.ARQ_MFD.delete();

		if (crz) {
			// crz selects the "COO" range with six-digit padded bounds.
			response = ECF.rEfetuarDownloadMFD("COO", String.format("%06d", Integer.parseInt(prazIni)),
					String.format("%06d", Integer.parseInt(prazFin)), PAFECF.ARQ_MFD.getName());
		} else {
			// Date bounds in dd/MM/yyyy lose positions 6-7 and then their slashes, e.g.
			// "dd/MM/yyyy" becomes "dd/MM/yy" and then "ddMMyy".
			prazIni = new StringBuilder(prazIni).delete(6, 8).toString().replace("/", "");
			prazFin = new StringBuilder(prazFin).delete(6, 8).toString().replace("/", "");
			response = ECF.rEfetuarDownloadMFD("DATAM", prazIni, prazFin, PAFECF.ARQ_MFD.getName());
		}

		// Any positive native result counts as success here, unlike the == 1 checks used
		// elsewhere.
		if (response > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean gerarEspelhoMFD(String prazIni, String prazFin, boolean crz) {
		int response = 0;
		if (crz) {
			// crz picks selector "2" with six-digit padded bounds; otherwise selector "3" with
			// dates reduced to ddMMyy as in gerarArquivoMFD.
			response = ECF.rGerarEspelhoMFD("2", String.format("%06d", Integer.parseInt(prazIni)),
					String.format("%06d", Integer.parseInt(prazFin)));
		} else {
			prazIni = new StringBuilder(prazIni).delete(6, 8).toString().replace("/", "");
			prazFin = new StringBuilder(prazFin).delete(6, 8).toString().replace("/", "");
			response = ECF.rGerarEspelhoMFD("3", prazIni, prazFin);
		}

		return validador.verificarEstado(response);
	}

	@Override
	public boolean imprimirPrevenda(Valor comprovante, Cliente cliente) {
		boolean retval = false;
		// Switches the printer to pre-sale mode before identifying the consumer and selling the
		// items. Neither this call's result nor the identification's result is checked.
		ECF.confHabilitarModoPreVenda();

		// A null customer is replaced by a new Cliente named "CONS. FINAL", and a null or empty
		// document gets a fixed placeholder before identification.
		if (cliente == null) {
			cliente = new Cliente();
			cliente.setNombre("CONS. FINAL");
		}

		if (cliente.getCuit() == null || cliente.getCuit().equals("")) {
			cliente.setCuit("000.000.000 - 00");
		}

		ECF.iCFIdentificarConsumidor(cliente.getNombre(), "Rua Exemplo 100", cliente.getCuit());
		retval = true;
		int retorno = 1;
		// Items are sold in order, and the loop stops at the first native result other than 1. An
		// empty item list leaves retorno at 1, so the method returns true.
		for (ItemValor itemValor : comprovante.getAllItemsValor()) {
			// se falhou abortar
			retorno = ECF.iCFVender("F1", NumberFormat.getIntegerInstance().format(itemValor.getCantidad()),
					NumberFormat.getCurrencyInstance().format(itemValor.getPrecioUnitario()), "D$",
					NumberFormat.getCurrencyInstance().format(itemValor.getDescuento()),
					itemValor.getProducto().getCodigoBarra(), "Un", itemValor.getNombreCortoImprimible());

			if (retorno != 1) {
				break;
			}
		}

		return retorno == 1 ? retval : false;
	}

	@Override
	public boolean abrirCupom() {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// Opens a standard fiscal coupon only after the status guard passes.
			retorno = ECF.iCFAbrirPadrao() == 1;
		}

		return retorno;
	}

	public boolean identificarConsumidor(String nome, String endereco, String doc) {
		// No status guard is run before identifying the consumer.
		if (ECF.iCFIdentificarConsumidor(nome, endereco, doc) == 1) {
			return true;
		}
		return false;
	}
	// STATUS DA INTERFACE

	@Override
	public boolean consultarStatus() {
		// Only checks that the status call returns 1; the status characters are not decoded here,
		// unlike consultarEstadoECF.
		char[] estado = new char[14];

		int retVal = ECF.rStatusImpressora(estado);
		logger.info(String.format("RETORNO STATUS DARUMA: " + retVal));
		if (retVal == 1) {
			return true;
		}

		logger.error("...................impressora nao responde......");
		return false;
	}

	// MONTA ITEM

	@Override
	public boolean imprimirItem(ItemValor model) {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// Items printed here always carry a zero percentage discount ("D%", "0,00") and unit
			// "UN".
			retorno = ECF.iCFVender("F1", NumberFormat.getIntegerInstance().format(model.getCantidad()),
					NumberFormat.getCurrencyInstance().format(model.getPrecioUnitario()), "D%", "0,00",
					model.getProducto().getCodigoBarra(), "UN", model.getNombreCortoImprimible()) == 1;
		}

		return retorno;
	}

	@Override
	public boolean cancelItem(ItemValor itemValor) {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// The item is identified by its occurrence number as text.
			retorno = ECF.iCFCancelarItem(itemValor.getNumeroOcurrencia().toString()) == 1;
		}

		return retorno;
	}

	@Override
	public boolean totalizarCupom(String tipo, BigDecimal valor) {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// tipo is passed through unchanged, and the value uses the default-locale currency
			// format.
			retorno = ECF.iCFTotalizarCupom(tipo, NumberFormat.getCurrencyInstance().format(valor)) == 1;
		}

		return retorno;
	}

	@Override
	public boolean efetuarPagamento(FormaPagamento pszFormaPgto, BigDecimal pszValor) {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// The payment method is sent by its enum constant name, so that name must match a
			// payment form known to the printer.
			retorno = ECF.iCFEfetuarPagamento(pszFormaPgto.name(), NumberFormat.getCurrencyInstance().format(pszValor), "") == 1;
		}
		return retorno;
	}

	@Override
	public boolean abrirCCD(FormaPagamento formaPagamento, int quantidadeParcela, BigDecimal valorTotal, String coo) {
		// The keyboard is locked around the status check and the open call, and unlocked after
		// either outcome; an exception between the two calls would skip the unlock.
		ECF.eTEF_TravarTeclado(true);
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// The total uses Locale.ENGLISH with two decimals, e.g. 12.5 becomes "12.50" with a
			// dot, unlike the currency formatting of the coupon methods.
			retorno = ECF.iCCDAbrirSimplificado(formaPagamento.name(), String.valueOf(quantidadeParcela), coo,
					String.format(Locale.ENGLISH, "%1$.2f", valorTotal.doubleValue())) == 1;
		}
		ECF.eTEF_TravarTeclado(false);

		return retorno;
	}

	@Override
	public boolean imprimirTextoCCD(String pszTexto) {
		// Same keyboard lock and unlock around the print as in abrirCCD.
		ECF.eTEF_TravarTeclado(true);
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			retorno = ECF.iCCDImprimirTexto(pszTexto) == 1;
		}
		ECF.eTEF_TravarTeclado(false);
		return retorno;
	}

	@Override
	public boolean encerrarCCD() {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// The fiscal coupon is closed first, then the status is checked again before the
			// voucher close; short-circuiting skips iCCDFechar if that check fails.
			retorno = ECF.iCFEncerrarPadrao() == 1;
			if (retorno) {
				retorno = verificarInicioImpressao() && ECF.iCCDFechar() == 1;
			}
		}
		return retorno;
	}

	@Override
	public boolean cancelarCupom() {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// Cancellation is also gated by the status check, so it is refused in the same states
			// as printing.
			retorno = ECF.iCFCancelar() == 1;
		}
		return retorno;
	}

	@Override
	public boolean reimprimirCCD(String texto) {
		boolean retorno = verificarInicioImpressao();
		if (retorno) {
			// Any open general report is closed first, with its result ignored. Then "reimpressao"
			// is opened, printed and closed, stopping at the first result other than 1, and a
			// final status check must also pass.
			ECF.iRGFechar();
			retorno = ECF.iRGAbrir("reimpressao") == 1 && ECF.iRGImprimirTexto(texto) == 1 && ECF.iRGFechar() == 1;

			retorno = retorno && verificarInicioImpressao();
		}

		return retorno;
	}

	public int obterCodigoErroUltimoCmd() {
		// Both code buffers hold four characters; a blank or non-numeric code makes parseInt throw
		// NumberFormatException.
		char[] cErro = new char[4];
		char[] cAviso = new char[4];
		ECF.rStatusUltimoCmdStr(cErro, cAviso);
		return Integer.parseInt(String.valueOf(cErro).trim());
	}

	public int obterCodigoAvisoUltimoCmd() {
		char[] cErro = new char[4];
		char[] cAviso = new char[4];
		ECF.rStatusUltimoCmdStr(cErro, cAviso);
		return Integer.parseInt(String.valueOf(cAviso).trim());
	}

	public String interpretarCodigoErro(int codigo) {
		char[] mErro = new char[200];
		// The native call writes the message into a 200-character buffer, which is trimmed to drop
		// unused padding.
		ECF.eInterpretarErro(codigo, mErro);
		return String.valueOf(mErro).trim();
	}

	public String interpretarCodigoAviso(int codigo) {
		char[] mAviso = new char[200];
		ECF.eInterpretarAviso(codigo, mAviso);
		return String.valueOf(mAviso).trim();
	}

	@Override
	public boolean gerarVendasPorPeriodo(String przIni, String przFin, EnumTipoRelatorio tipoRelatorio) {

		// The report configuration path is the working directory plus "/ecf-config", prefixed by
		// the report type number and "+EAD+".
		String path = new File("").getAbsolutePath();

		if (ECF.rGerarRelatorioOffline(new StringBuilder(String.valueOf(tipoRelatorio.getTipo())).append("+EAD+")
				.append(path).append("/ecf-config").toString(), "DATAM",

				przIni.replace("/", ""), przFin.replace("/", ""), "Daruma.mf", "Daruma.mfd", "Daruma.inf") == 1) {
			return true;
		}
		return false;
	}

	public String lerConfiguracaoDaruma(String produto, String propriedade) {
		char[] retorno = new char[4096];
		// The value is read into a 4096-character buffer and trimmed. The error-code query on
		// success discards its result, and any failure returns an empty string.
		if (ECF.regRetornaValorChave(produto, propriedade, retorno) == 1) {
			obterCodigoErroUltimoCmd();
			return String.valueOf(retorno).trim();
		}

		return "";
	}

	@Override
	public boolean imprimirVendedor(String nombreVendedor, String nombreCajero) {
		// Always returns false without sending anything to the printer.
		return false;
	}
}
