/*
 * Interprets what Bematech fiscal printer (ECF) library calls return, for the Brazilian validator
 * base class. verificarEstado turns the integer a library call returned into a Portuguese message.
 * It then queries the printer's status bytes through Bematech.RetornoImpressoraMFD and decodes
 * them into further messages. Messages collect in the inherited message list, which is cleared at
 * the start of each call, so one call's list holds the return-code text followed by any status-bit
 * texts. A return of 1 with no blocking status bit yields true; any other return code, or any
 * blocking bit, is logged and raised as an ECFException built from this validator.
 */
package com.brinovik.ftpos.spool.impl.bematech;

import bemajava.BemaInteger;
import bemajava.Bematech;

import com.brinovik.ftpos.spool.exception.ECFException;
import com.brinovik.ftpos.spool.impl.ValidadorFiscalBrasil;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import org.apache.log4j.Level;

/**
 * Bematech variant of ValidadorFiscalBrasil; it declares no fields of its own and works only
 * through the inherited message list, logger and cupomAberto flag.
 */
public class ValidadorFiscalBematech extends ValidadorFiscalBrasil
{

	/**
	 * Passes the device straight to the base class; no Bematech library call is made here, so the
	 * printer is first contacted when verificarEstado runs.
	 */
	public ValidadorFiscalBematech(Dispositivo dispositivo)
	{
		super(dispositivo);
	}

	/**
	 * Takes the return code of a Bematech library call; the printer status is read again inside
	 * rather than passed in, so this should run right after that call. It returns true only when
	 * response is 1 and verificarRetornoImpressora reports no blocking bit; every other outcome
	 * throws ECFException, so this overload never returns false. For example, response -6 adds
	 * "Impressora Desligada." plus any status texts and throws even if the status bytes are all
	 * zero.
	 */
	@Override
	public boolean verificarEstado(int response)
	{
		// Starts as failure; only the case for 1 sets it to true, so every listed error code and
		// every unlisted code stays a failure.
		boolean bEstado = false;
		// Empties the inherited message list so texts from an earlier call do not reach this
		// call's log line or exception; it must run before any addMensagem below.
		super.clear();

		switch (response)
		{
		// 1 is the sole success code; it still adds a message, so a successful call leaves one
		// entry in the list.
		case 1:
			super.addMensagem("Operação realizada com sucesso.");
			bEstado = true;
			break;
		// 0 and the negative values below are failures; each only records its text, and the
		// decision to throw is made after the switch.
		case 0:
			super.addMensagem("Erro de comunicação.");
			break;
		case -1:
			super.addMensagem("Erro do Método.");
			break;
		case -2:
			super.addMensagem("Parâmetro incorreto");
			break;
		case -3:
			super.addMensagem("Alíquota (Situação tributária) não programada.");
			break;
		case -4:
			super.addMensagem("O arquivo de inicialização da bematech não foi encontrado.");
			break;
		case -5:
			super.addMensagem("Erro ao Abrir a porta de Comunicação.");
			break;
		case -6:
			super.addMensagem("Impressora Desligada.");
			break;
		case -7:
			super.addMensagem("Erro no Número do Banco.");
			break;
		case -8:
			super.addMensagem("Erro ao Gravar as informações no arquivo de Status ou de Retorno de Info.");
			break;
		case -9:
			super.addMensagem("Erro ao Fechar a porta de Comunicação.");
			break;
		case -10:
			super.addMensagem("O ECF não tem a forma de pagamento e não permite cadastrar esta forma.");
			break;
		// The library sent the command but the ECF flagged an error; the status bits decoded after
		// the switch add the texts that say which one.
		case -12:
			super.addMensagem("A função executou o comando porém o ECF sinalizou Erro.");
			break;
		case -24:
			super.addMensagem("Forma de Pagamento não Programada.");
			break;
		case -25:
			super.addMensagem("Totalizador nao ECF Não Vinculado não Programado.");
			break;
		case -26:
			super.addMensagem("Foi Detectado Erro ou Warning na Impressora.");
			break;
		case -27:
			// Reported when the status bytes are not 6, 0, 0; the ST1 and ST2 bits decoded
			// afterwards add the specific texts.
			super.addMensagem("Status da impressora diferente de 6,0,0 (ACK, ST1 e ST2).");
			break;
		case -28:
			super.addMensagem("Time-Out.");
			break;
		case -40:
			super.addMensagem("Tag XML Inválida.");
			break;
		case -50:
			super.addMensagem("Problemas ao Criar Chave no Registry.");
			break;
		case -51:
			super.addMensagem("Erro ao Gravar LOG.");
			break;
		case -52:
			super.addMensagem("Erro ao abrir arquivo.");
			break;
		case -53:
			super.addMensagem("Fim de arquivo.");
			break;
		case -60:
			super.addMensagem("Erro na tag de formatação DHTML.");
			break;
		case -90:
			super.addMensagem("Erro Configurar a Porta de Comunicação.");
			break;
		case -99:
			super.addMensagem("Parâmetro inválido ou ponteiro nulo de parâmetro.");
			break;
		case -101:
			super.addMensagem("Erro ao LER ou ESCREVER arquivo");
			break;
		case -102:
			super.addMensagem("Erro arquivo corrompido");
			break;			
		case -103:
			super.addMensagem("Não foram encontradas as DLLs auxiliares (lebin.dll e LeituraMFDBin.dll)");
			break;
		case -104:
			super.addMensagem("Data informada é inferior ao primeiro documento emitido");
			break;
		case -105:
			super.addMensagem("Data informada é maior que a ultima redução Z impressa");
			break;
		case -106:
			super.addMensagem("Nao possiu movimento fiscal");
			break;
		case -107:
			super.addMensagem("Porta de comunicação ocupada");
			break;
		// Although this text describes an update rather than a fault, -110 still leaves bEstado
		// false, so the call throws.
		case -110:
			super.addMensagem("Indica que o GT foi atualizado no arquivo de registro do PAF");
			break;
		case -112:
			super.addMensagem("O numero de serie ja existe no arquivo do PAF");
			break;
		case -113:
			super.addMensagem("ECF conectado nao cadastrado no arquivo do PAF");
			break;
		case -114:
			super.addMensagem("MFD Danificada");
			break;
		case -115:
			super.addMensagem("Erro ao abrir arquivos .idx/.dat/.mf");
			break;
		case -116:
			super.addMensagem("Intervalo solicitado não é válido");
			break;
		case -117:
			super.addMensagem("Impressora não identificada durante download dos binários ");
			break;
		case -118:
			super.addMensagem("Erro ao abrir porta serial");
			break;
		case -119:
			super.addMensagem("Leitura dos binários abortada");
			break;
		// An unlisted code adds no message and leaves bEstado false, so the call still throws; the
		// list then holds only the status-bit texts, or nothing if the printer reports no flags.
		default:
			break;
		}

		// Runs for every response, success or not, so the printer is queried even after a
		// communication failure, and its texts are appended after the return-code text. A status
		// such as Impressora em Erro blocks even when response is 1.
		boolean block = this.verificarRetornoImpressora();

		// Either condition alone is enough: response 1 with ST1 weight 16 set throws, and response
		// -28 with all status bytes clear throws too.
		if (!bEstado || block)
		{
			// Logs the whole list together with the raw code before throwing, so each failure
			// leaves a debug record of both.
			logger.debug("Error Fiscal: " + super.getListMessages() + "\n"
					+ "Respuesta Fiscal: " + ((Integer) response).toString());
			// Passes this validator, with its message list as filled above, to the exception.
			throw new ECFException(this);
		} else
		{
			if (!bEstado && !block)
			{
				return false;
			}
			// Reached only with response 1 and no blocking bit.
			return true;
		}
	}
	
	/**
	 * Reads the printer's four status bytes in one library call and decodes ST1 and ST2 bit by
	 * bit, from weight 128 down to 1, subtracting each weight once matched so the next test sees
	 * only the lower bits. Each set bit adds its message. Most also set block, but ST1 weights
	 * 128, 64 and 32 only warn, ST1 weight 2 marks an open receipt, and ST2 weight 1 blocks unless
	 * ST3 is 101. Returns whether any blocking bit was found.
	 */
	private boolean verificarRetornoImpressora() {
		boolean block = false;
		// The BemaInteger holders are passed to RetornoImpressoraMFD, and getNumber reads their
		// values back afterwards.
		BemaInteger ACK = new BemaInteger(); 
		BemaInteger ST1 = new BemaInteger(); 
		BemaInteger ST2 = new BemaInteger(); 
		BemaInteger ST3 = new BemaInteger();
		// Its return value is not used; the decoding below relies only on the holders.
		Bematech.RetornoImpressoraMFD(ACK, ST1, ST2, ST3);
		
		ACK.getNumber();
		// ST1 and ST2 are decoded as bytes from 0 to 255; a value of 0 sets no flag, and a
		// negative value fails every test below.
		int iST1 = ST1.getNumber();
	    int iST2 = ST2.getNumber();
		int iST3 = ST3.getNumber();
		
	    // Worked example: ST1 = 194 matches 128 (66 left), then 64 (2 left), skips 32 through 4,
	    // then matches 2 (0 left). That gives Fim de Papel, Pouco Papel and Cupom Aberto, with
	    // block still false.
	    if (iST1 >= 128)
	    {
	       iST1 -= 128;
	       super.addMensagem("Fim de Papel");
	    }

	    // Low paper, like end of paper above and the clock error below, is reported without
	    // blocking the operation.
	    if (iST1 >= 64)
	    {
	       iST1 -= 64;
	       super.addMensagem("Pouco Papel");
	    }

	    if (iST1 >= 32)
	    {
	       iST1 -= 32;
	       super.addMensagem("Erro no Relógio");
	    }

	    // From here, the ST1 flags for printer error, a command not starting with ESC and an
	    // unknown command each set block, so verificarEstado throws even on response 1.
	    if (iST1 >= 16)
	    {
	       iST1 -= 16;
	       super.addMensagem("Impressora em Erro");
	       block = true;
	    }

	    if (iST1 >= 8)
	    {
	       iST1 -= 8;
	       super.addMensagem("Comando não iniciado com ESC");
	       block = true;
	    }

	    // Example: ST1 = 12 matches 8 (4 left) and then 4, adding both command texts and setting
	    // block.
	    if (iST1 >= 4)
	    {
	       iST1 -= 4;
	       super.addMensagem("Comando Inexistente");
	       block = true;
	    }

	    // An open receipt is not an error: it adds a message and sets the inherited cupomAberto
	    // flag without blocking. This method only ever sets the flag to true; nothing here resets
	    // it when the bit is clear.
	    if (iST1 >= 2)
	    {
	       iST1 -= 2;
	       super.addMensagem("Cupom Aberto");
	       cupomAberto = true;
	    }

	    // Lowest ST1 bit; by now iST1 is 0 or 1, so this test matches that bit alone.
	    if (iST1 >= 1)
	    {
	       iST1--;
	       super.addMensagem("Número de Parâmetro(s) Inválido(s)");
	       block = true;
	    }

	    // ST2 is decoded the same way, and here every flag except weight 1 blocks unconditionally.
	    // Example: ST2 = 17 matches 16 (Alíquota Não Programada, block) with 1 left, which is then
	    // handled as Comando Não Executado.
	    if (iST2 >= 128)
	    {
	       iST2 -= 128;
	       super.addMensagem("Tipo de Parâmetro de Comando Inválido");
	       block = true;
	    }

	    if (iST2 >= 64)
	    {
	       iST2 -= 64;
	       super.addMensagem("Memória Fiscal Lotada");
	       block = true;
	    }

	    if (iST2 >= 32)
	    {
	       iST2 -= 32;
	       super.addMensagem("Erro na Memória RAM");
	       block = true;
	    }

	    // This status bit is separate from return code -3, which has a similar text, so both texts
	    // can appear in one list.
	    if (iST2 >= 16)
	    {
	       iST2 -= 16;
	       super.addMensagem("Alíquota Não Programada");
	       block = true;
	    }

	    if (iST2 >= 8)
	    {
	       iST2 -= 8;
	       super.addMensagem("Capacidade de Alíquotas Lotada");
	       block = true;
	    }
	    if (iST2 >= 4)
	    {
	       iST2 -= 4;
	       super.addMensagem("Cancelamento Não Permitido");
	       block = true;
	    }
	    if (iST2 >= 2)
	    {
	       iST2 -= 2;
	       super.addMensagem("CNPJ/IE do Proprietário Não Programado");
	       block = true;
	    }

	    // The message is added whatever ST3 holds. With ST2 = 1 and ST3 = 101 it is the only ST2
	    // text, and block keeps whatever value the earlier bits gave it.
	    if (iST2 >= 1)
	    {
	       iST2--;
	       super.addMensagem("Comando Não Executado");
	       // extended status 101 (no report or credit/debit voucher open) does not block
	       if (iST3 != 101)
	       {
	    	   block = true;
	       }
	    }	
	    // Called after all bits are decoded; it adds nothing to the message list and has no effect
	    // on the returned value.
	    imprimirRetornoEstendido(iST3);
	    return block;
	}
	
	/**
	 * Writes one debug line naming the extended status code. The logger's current level is saved,
	 * forced to DEBUG so the line is emitted even when the configured level would drop it, then
	 * restored after the switch. Values without a case, such as 216 or anything above 218, log
	 * nothing.
	 */
	private void imprimirRetornoEstendido(int iST3) {
		// In log4j, getLevel returns only the level set on this logger itself, possibly null;
		// passing that back to setLevel restores the inherited level.
		Level level = logger.getLevel();
		// The level is changed on the logger object itself, so other code logging through the same
		// logger during this window also passes at DEBUG.
		logger.setLevel(Level.DEBUG);		
		switch (iST3)
	    {
	       // 0 is logged as a successful command; like every case here, it does not affect block
	       // or the result.
	       case 0:
	    	   logger.debug("Retorno Estendido Bematech: COMANDO OK");
	          break;
	       case 1:
	    	   logger.debug("Retorno Estendido Bematech: COMANDO INVÁLIDO");
	          break;
	       case 2:
	    	   logger.debug("Retorno Estendido Bematech: ERRO DESCONHECIDO");
	          break;
	       case 3:
	    	   logger.debug("Retorno Estendido Bematech: NÚMERO DE PARÂMETRO INVÁLIDO");
	          break;
	       case 4:
	    	   logger.debug("Retorno Estendido Bematech: TIPO DE PARÂMETRO INVÁLIDO");
	          break;
	       case 5:
	    	   logger.debug("Retorno Estendido Bematech: TODAS ALÍQUOTAS JÁ PROGRAMADAS");
	          break;
	       case 6:
	    	   logger.debug("Retorno Estendido Bematech: TOTALIZADOR NÃO FISCAL JÁ PROGRAMADO");
	          break;
	       case 7:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM FISCAL ABERTO");
	          break;
	       case 8:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM FISCAL FECHADO");
	          break;
	       case 9:
	    	   logger.debug("Retorno Estendido Bematech: ECF OCUPADO");
	          break;
	       case 10:
	    	   logger.debug("Retorno Estendido Bematech: IMPRESSORA EM ERRO");
	          break;
	       case 11:
	    	   logger.debug("Retorno Estendido Bematech: IMPRESSORA SEM PAPEL");
	          break;
	       case 12:
	    	   logger.debug("Retorno Estendido Bematech: IMPRESSORA COM CABEÇA LEVANTADA");
	          break;
	       case 13:
	    	   logger.debug("Retorno Estendido Bematech: IMPRESSORA OFF LINE");
	          break;
	       case 14:
	    	   logger.debug("Retorno Estendido Bematech: ALÍQUOTA NÃO PROGRAMADA");
	          break;
	       case 15:
	    	   logger.debug("Retorno Estendido Bematech: TERMINADOR DE STRING FALTANDO");
	          break;
	       case 16:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO OU DESCONTO MAIOR QUE O TOTAL DO CUPOM FISCAL");
	          break;
	       case 17:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM FISCAL SEM ITEM VENDIDO");
	          break;
	       case 18:
	    	   logger.debug("Retorno Estendido Bematech: COMANDO NÃO EFETIVADO");
	          break;
	       case 19:
	    	   logger.debug("Retorno Estendido Bematech: SEM ESPAÇO PARA NOVAS FORMAS DE PAGAMENTO");
	          break;
	       case 20:
	    	   logger.debug("Retorno Estendido Bematech: FORMA DE PAGAMENTO NÃO PROGRAMADA");
	          break;
	       case 21:
	    	   logger.debug("Retorno Estendido Bematech: ÍNDICE MAIOR QUE NÚMERO DE FORMA DE PAGAMENTO");
	          break;
	       case 22:
	    	   logger.debug("Retorno Estendido Bematech: FORMAS DE PAGAMENTO ENCERRADAS");
	          break;
	       case 23:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM NÃO TOTALIZADO");
	          break;
	       case 24:
	    	   logger.debug("Retorno Estendido Bematech: COMANDO MAIOR QUE 7Fh (127d)");
	          break;
	       case 25:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM FISCAL ABERTO E SEM ÍTEM");
	          break;
	       case 26:
	    	   logger.debug("Retorno Estendido Bematech: CANCELAMENTO NÃO IMEDIATAMENTE APÓS");
	          break;
	       case 27:
	    	   logger.debug("Retorno Estendido Bematech: CANCELAMENTO JÁ EFETUADO");
	          break;
	       case 28:
	    	   logger.debug("Retorno Estendido Bematech: COMPROVANTE DE CRÉDITO OU DÉBITO NÃO PERMITIDO OU JÁ EMITIDO");
	          break;
	       case 29:
	    	   logger.debug("Retorno Estendido Bematech: MEIO DE PAGAMENTO NÃO PERMITE TEF");
	          break;
	       case 30:
	    	   logger.debug("Retorno Estendido Bematech: SEM COMPROVANTE NÃO FISCAL ABERTO");
	          break;
	       case 31:
	    	   logger.debug("Retorno Estendido Bematech: COMPROVANTE DE CRÉDITO OU DÉBITO JÁ ABERTO");
	          break;
	       case 32:
	    	   logger.debug("Retorno Estendido Bematech: REIMPRESSÃO NÃO PERMITIDA");
	          break;
	       case 33:
	    	   logger.debug("Retorno Estendido Bematech: COMPROVANTE NÃO FISCAL JÁ ABERTO");
	          break;
	       case 34:
	    	   logger.debug("Retorno Estendido Bematech: TOTALIZADOR NÃO FISCAL NÃO PROGRAMADO");
	          break;
	       case 35:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM NÃO FISCAL SEM ÍTEM VENDIDO");
	          break;
	       case 36:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO E DESCONTO MAIOR QUE TOTAL CNF");
	          break;
	       case 37:
	    	   logger.debug("Retorno Estendido Bematech: MEIO DE PAGAMENTO NÃO INDICADO");
	          break;
	       case 38:
	    	   logger.debug("Retorno Estendido Bematech: MEIO DE PAGAMENTO DIFERENTE DO TOTAL DO RECEBIMENTO");
	          break;
	       case 39:
	    	   logger.debug("Retorno Estendido Bematech: NÃO PERMITIDO MAIS DE UMA SANGRIA OU SUPRIMENTO");
	          break;
	       case 40:
	    	   logger.debug("Retorno Estendido Bematech: RELATÓRIO GERENCIAL JÁ PROGRAMADO");
	          break;
	       case 41:
	    	   logger.debug("Retorno Estendido Bematech: RELATÓRIO GERENCIAL NÃO PROGRAMADO");
	          break;
	       case 42:
	    	   logger.debug("Retorno Estendido Bematech: RELATÓRIO GERENCIAL NÃO PERMITIDO");
	          break;
	       case 43:
	    	   logger.debug("Retorno Estendido Bematech: MFD NÃO INICIALIZADA");
	          break;
	       case 44:
	    	   logger.debug("Retorno Estendido Bematech: MFD AUSENTE");
	          break;
	       case 45:
	    	   logger.debug("Retorno Estendido Bematech: MFD SEM NÚMERO DE SÉRIE");
	          break;
	       case 46:
	    	   logger.debug("Retorno Estendido Bematech: MFD JÁ INICIALIZADA");
	          break;
	       case 47:
	    	   logger.debug("Retorno Estendido Bematech: MFD LOTADA");
	          break;
	       case 48:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM NÃO FISCAL ABERTO");
	          break;
	       case 49:
	    	   logger.debug("Retorno Estendido Bematech: MEMÓRIA FISCAL DESCONECTADA");
	          break;
	       case 50:
	    	   logger.debug("Retorno Estendido Bematech: MEMÓRIA FISCAL SEM NÚMERO DE SÉRIE DA MFD");
	          break;
	       case 51:
	    	   logger.debug("Retorno Estendido Bematech: MEMÓRIA FISCAL LOTADA");
	          break;
	       case 52:
	    	   logger.debug("Retorno Estendido Bematech: DATA INICIAL INVÁLIDA");
	          break;
	       case 53:
	    	   logger.debug("Retorno Estendido Bematech: DATA FINAL INVÁLIDA");
	          break;
	       case 54:
	    	   logger.debug("Retorno Estendido Bematech: CONTADOR DE REDUÇÃO Z INICIAL INVÁLIDO");
	          break;
	       case 55:
	    	   logger.debug("Retorno Estendido Bematech: CONTADOR DE REDUÇÃO Z FINAL INVÁLIDO");
	          break;
	       case 56:
	    	   logger.debug("Retorno Estendido Bematech: ERRO DE ALOCAÇÃO");
	          break;
	       case 57:
	    	   logger.debug("Retorno Estendido Bematech: DADOS DO RTC INCORRETOS");
	          break;
	       case 58:
	    	   logger.debug("Retorno Estendido Bematech: DATA ANTERIOR AO ÚLTIMO DOCUMENTO EMITIDO");
	          break;
	       case 59:
	    	   logger.debug("Retorno Estendido Bematech: FORA DE INTERVENÇÃO TÉCNICA");
	          break;
	       case 60:
	    	   logger.debug("Retorno Estendido Bematech: EM INTERVENÇÃO TÉCNICA");
	          break;
	       case 61:
	    	   logger.debug("Retorno Estendido Bematech: ERRO NA MEMÓRIA DE TRABALHO");
	          break;
	       case 62:
	    	   logger.debug("Retorno Estendido Bematech: JÁ HOUVE MOVIMENTO NO DIA");
	          break;
	       case 63:
	    	   logger.debug("Retorno Estendido Bematech: BLOQUEIO POR RZ");
	          break;
	       case 64:
	    	   logger.debug("Retorno Estendido Bematech: FORMA DE PAGAMENTO ABERTA");
	          break;
	       case 65:
	    	   logger.debug("Retorno Estendido Bematech: AGUARDANDO PRIMEIRO PROPRIETÁRIO");
	          break;
	       case 66:
	    	   logger.debug("Retorno Estendido Bematech: AGUARDANDO RZ");
	          break;
	       case 67:
	    	   logger.debug("Retorno Estendido Bematech: ECF OU LOJA IGUAL A ZERO");
	          break;
	       case 68:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM ADICIONAL NÃO PERMITIDO");
	          break;
	       case 69:
	    	   logger.debug("Retorno Estendido Bematech: DESCONTO MAIOR QUE TOTAL VENDIDO EM ICMS");
	          break;
	       case 70:
	    	   logger.debug("Retorno Estendido Bematech: RECEBIMENTO NÃO FISCAL NULO NÃO PERMITIDO");
	          break;
	       case 71:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO OU DESCONTO MAIOR QUE TOTAL NÃO FISCAL");
	          break;
	       case 72:
	    	   logger.debug("Retorno Estendido Bematech: MEMÓRIA FISCAL LOTADA PARA NOVO CARTUCHO");
	          break;
	       case 73:
	    	   logger.debug("Retorno Estendido Bematech: ERRO DE GRAVAÇÃO NA MF");
	          break;
	       case 74:
	    	   logger.debug("Retorno Estendido Bematech: ERRO DE GRAVAÇÃO NA MFD");
	          break;
	       case 75:
	    	   logger.debug("Retorno Estendido Bematech: DADOS DO RTC ANTERIORES AO ÚLTIMO DOC ARMAZENADO");
	          break;
	       case 76:
	    	   logger.debug("Retorno Estendido Bematech: MEMÓRIA FISCAL SEM ESPAÇO PARA GRAVAR LEITURAS DA MFD");
	          break;
	       case 77:
	    	   logger.debug("Retorno Estendido Bematech: MEMÓRIA FISCAL SEM ESPAÇO PARA GRAVAR VERSAO DO SB");
	          break;
	       case 78:
	    	   logger.debug("Retorno Estendido Bematech: DESCRIÇÃO IGUAL A DEFAULT NÃO PERMITIDO");
	          break;
	       case 79:
	    	   logger.debug("Retorno Estendido Bematech: EXTRAPOLADO NÚMERO DE REPETIÇÕES PERMITIDAS");
	          break;
	       case 80:
	    	   logger.debug("Retorno Estendido Bematech: SEGUNDA VIA DO COMPROVANTE DE CRÉDITO OU DÉBITO NÃO PERMITIDO");
	          break;
	       case 81:
	    	   logger.debug("Retorno Estendido Bematech: PARCELAMENTO FORA DA SEQUÊNCIA");
	          break;
	       case 82:
	    	   logger.debug("Retorno Estendido Bematech: COMPROVANTE DE CRÉDITO OU DÉBITO ABERTO");
	          break;
	       case 83:
	    	   logger.debug("Retorno Estendido Bematech: TEXTO COM SEQUÊNCIA DE ESC INVÁLIDA");
	          break;
	       case 84:
	    	   logger.debug("Retorno Estendido Bematech: TEXTO COM SEQUÊNCIA DE ESC INCOMPLETA");
	          break;
	       case 85:
	    	   logger.debug("Retorno Estendido Bematech: VENDA COM VALOR NULO");
	          break;
	       case 86:
	    	   logger.debug("Retorno Estendido Bematech: ESTORNO DE VALOR NULO");
	          break;
	       case 87:
	    	   logger.debug("Retorno Estendido Bematech: FORMA DE PAGAMENTO DIFERENTE DO TOTAL DA SANGRIA");
	          break;
	       case 88:
	    	   logger.debug("Retorno Estendido Bematech: REDUÇÃO NÃO PERMITIDA EM INTERVENÇÃO TÉCNICA");
	          break;
	       case 89:
	    	   logger.debug("Retorno Estendido Bematech: AGUARDANDO RZ PARA ENTRADA EM INTERVENÇÃO TÉCNICA");
	          break;
	       case 90:
	    	   logger.debug("Retorno Estendido Bematech: FORMA DE PAGAMENTO COM VALOR NULO NÃO PERMITIDO");
	          break;
	       case 91:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO E DESCONTO MAIOR QUE VALOR DO ÍTEM");
	          break;
	       case 92:
	    	   logger.debug("Retorno Estendido Bematech: AUTENTICAÇÃO NÃO PERMITIDA");
	          break;
	       case 93:
	    	   logger.debug("Retorno Estendido Bematech: TIMEOUT NA VALIDAÇÃO");
	          break;
	       case 94:
	    	   logger.debug("Retorno Estendido Bematech: COMANDO NÃO EXECUTADO EM IMPRESSORA BILHETE DE PASSAGEM");
	          break;
	       case 95:
	    	   logger.debug("Retorno Estendido Bematech: COMANDO NÃO EXECUTADO EM IMPRESSORA DE CUPOM FISCAL");
	          break;
	       case 96:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM NÃO FISCAL FECHADO");
	          break;
	       case 97:
	    	   logger.debug("Retorno Estendido Bematech: PARÂMETRO NÃO ASCII EM CAMPO ASCII");
	          break;
	       case 98:
	    	   logger.debug("Retorno Estendido Bematech: PARÂMETRO NÃO ASCII NUMÉRICO EM CAMPO ASCII NUMÉRICO");
	          break;
	       case 99:
	    	   logger.debug("Retorno Estendido Bematech: TIPO DE TRANSPORTE INVÁLIDO");
	          break;
	       case 100:
	    	   logger.debug("Retorno Estendido Bematech: DATA E HORA INVÁLIDA");
	          break;
	       // 101 is the one extended value verificarRetornoImpressora checks: with it, ST2 weight
	       // 1 does not block.
	       case 101:
	    	   logger.debug("Retorno Estendido Bematech: SEM RELATÓRIO GERENCIAL OU COMPROVANTE DE CRÉDITO OU DÉBITO ABERTO");
	          break;
	       case 102:
	    	   logger.debug("Retorno Estendido Bematech: NÚMERO DO TOTALIZADOR NÃO FISCAL INVÁLIDO");
	          break;
	       case 103:
	    	   logger.debug("Retorno Estendido Bematech: PARÂMETRO DE ACRÉSCIMO OU DESCONTO INVÁLIDO");
	          break;
	       case 104:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO OU DESCONTO EM SANGRIA OU SUPRIMENTO NÃO PERMITIDO");
	          break;
	       case 105:
	    	   logger.debug("Retorno Estendido Bematech: NÚMERO DO RELATÓRIO GERENCIAL INVÁLIDO");
	          break;
	       case 106:
	    	   logger.debug("Retorno Estendido Bematech: FORMA DE PAGAMENTO ORIGEM NÃO PROGRAMADA");
	          break;
	       case 107:
	    	   logger.debug("Retorno Estendido Bematech: FORMA DE PAGAMENTO DESTINO NÃO PROGRAMADA");
	          break;
	       case 108:
	    	   logger.debug("Retorno Estendido Bematech: ESTORNO MAIOR QUE FORMA PAGAMENTO");
	          break;
	       case 109:
	    	   logger.debug("Retorno Estendido Bematech: CARACTER NUMÉRICO NA CODIFICAÇÃO GT NÃO PERMITIDO");
	          break;
	       case 110:
	    	   logger.debug("Retorno Estendido Bematech: ERRO NA INICIALIZAÇÃO DA MF");
	          break;
	       case 111:
	    	   logger.debug("Retorno Estendido Bematech: NOME DO TOTALIZADOR EM BRANCO NÃO PERMITIDO");
	          break;
	       case 112:
	    	   logger.debug("Retorno Estendido Bematech: DATA E HORA ANTERIORES AO ÚLTIMO DOC ARMAZENADO");
	          break;
	       case 113:
	    	   logger.debug("Retorno Estendido Bematech: PARÂMETRO DE ACRÉSCIMO OU DESCONTO INVÁLIDO");
	          break;
	       case 114:
	    	   logger.debug("Retorno Estendido Bematech: ÍTEM ANTERIOR AOS TREZENTOS ÚLTIMOS");
	          break;
	       case 115:
	    	   logger.debug("Retorno Estendido Bematech: ÍTEM NÃO EXISTE OU JÁ CANCELADO");
	          break;
	       case 116:
	    	   logger.debug("Retorno Estendido Bematech: CÓDIGO COM ESPAÇOS NÃO PERMITIDO");
	          break;
	       case 117:
	    	   logger.debug("Retorno Estendido Bematech: DESCRICAO SEM CARACTER ALFABÉTICO NÃO PERMITIDO");
	          break;
	       case 118:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO MAIOR QUE VALOR DO ÍTEM");
	          break;
	       case 119:
	    	   logger.debug("Retorno Estendido Bematech: DESCONTO MAIOR QUE VALOR DO ÍTEM");
	          break;
	       case 120:
	    	   logger.debug("Retorno Estendido Bematech: DESCONTO EM ISS NÃO PERMITIDO");
	          break;
	       case 121:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO EM ÍTEM JÁ EFETUADO");
	          break;
	       case 122:
	    	   logger.debug("Retorno Estendido Bematech: DESCONTO EM ÍTEM JÁ EFETUADO");
	          break;
	       case 123:
	    	   logger.debug("Retorno Estendido Bematech: ERRO NA MEMÓRIA FISCAL CHAMAR CREDENCIADO");
	          break;
	       case 124:
	    	   logger.debug("Retorno Estendido Bematech: AGUARDANDO GRAVAÇÃO NA MEMÓRIA FISCAL");
	          break;
	       case 125:
	    	   logger.debug("Retorno Estendido Bematech: CARACTER REPETIDO NA CODIFICAÇÃO DO GT");
	          break;
	       case 126:
	    	   logger.debug("Retorno Estendido Bematech: VERSÃO JÁ GRAVADA NA MEMÓRIA FISCAL");
	          break;
	       case 127:
	    	   logger.debug("Retorno Estendido Bematech: ESTOURO DE CAPACIDADE NO CHEQUE");
	          break;
	       case 128:
	    	   logger.debug("Retorno Estendido Bematech: TIMEOUT NA LEITURA DO CHEQUE");
	          break;
	       case 129:
	    	   logger.debug("Retorno Estendido Bematech: MÊS INVÁLIDO");
	          break;
	       case 130:
	    	   logger.debug("Retorno Estendido Bematech: COORDENADA INVÁLIDA");
	          break;
	       case 131:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO");
	          break;
	       case 132:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO NO VALOR");
	          break;
	       case 133:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO NO EXTENSO");
	          break;
	       case 134:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO NO FAVORECIDO");
	          break;
	       case 135:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO NA LOCALIDADE");
	          break;
	       case 136:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO NO OPCIONAL");
	          break;
	       case 137:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO NO DIA");
	          break;
	       case 138:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO NO MÊS");
	          break;
	       case 139:
	    	   logger.debug("Retorno Estendido Bematech: SOBREPOSIÇÃO DE TEXTO NO ANO");
	          break;
	       case 140:
	    	   logger.debug("Retorno Estendido Bematech: USANDO MFD DE OUTRO ECF");
	          break;
	       case 141:
	    	   logger.debug("Retorno Estendido Bematech: PRIMEIRO DADO DIFERENTE DE ESC OU 1C");
	          break;
	       case 142:
	    	   logger.debug("Retorno Estendido Bematech: NÃO PERMITIDO ALTERAR SEM INTERVENÇÃO TÉCNICA");
	          break;
	       case 143:
	    	   logger.debug("Retorno Estendido Bematech: DADOS DA ÚLTIMA RZ CORROMPIDOS");
	          break;
	       case 144:
	    	   logger.debug("Retorno Estendido Bematech: COMANDO NÃO PERMITIDO NO MODO INICIALIZAÇÃO");
	          break;
	       case 145:
	    	   logger.debug("Retorno Estendido Bematech: AGUARDANDO ACERTO DE RELÓGIO");
	          break;
	       case 146:
	    	   logger.debug("Retorno Estendido Bematech: MFD JÁ INICIALIZADA PARA OUTRA MF");
	          break;
	       case 147:
	    	   logger.debug("Retorno Estendido Bematech: AGUARDANDO ACERTO DO RELÓGIO OU DESBLOQUEIO PELO TECLADO");
	          break;
	       case 148:
	    	   logger.debug("Retorno Estendido Bematech: VALOR FORMA DE PAGAMENTO MAIOR QUE MÁXIMO PERMITIDO");
	          break;
	       case 149:
	    	   logger.debug("Retorno Estendido Bematech: RAZÃO SOCIAL EM BRANCO");
	          break;
	       case 150:
	    	   logger.debug("Retorno Estendido Bematech: NOME DE FANTASIA EM BRANCO");
	          break;
	       case 151:
	    	   logger.debug("Retorno Estendido Bematech: ENDEREÇO EM BRANCO");
	          break;
	       case 152:
	    	   logger.debug("Retorno Estendido Bematech: ESTORNO DE CDC NÃO PERMITIDO");
	          break;
	       case 153:
	    	   logger.debug("Retorno Estendido Bematech: DADOS DO PROPRIETÁRIO IGUAIS AO ATUAL");
	          break;
	       case 154:
	    	   logger.debug("Retorno Estendido Bematech: ESTORNO DE FORMA DE PAGAMENTO NÃO PERMITIDO");
	          break;
	       case 155:
	    	   logger.debug("Retorno Estendido Bematech: DESCRIÇÃO FORMA DE PAGAMENTO IGUAL JÁ PROGRAMADA");
	          break;
	       case 156:
	    	   logger.debug("Retorno Estendido Bematech: ACERTO DE HORÁRIO DE VERÃO SÓ IMEDIATAMENTE APÓS RZ");
	          break;
	       case 157:
	    	   logger.debug("Retorno Estendido Bematech: IT NÃO PERMITIDA MF RESERVADA PARA RZ");
	          break;
	       case 158:
	    	   logger.debug("Retorno Estendido Bematech: SENHA CNPJ INVÁLIDA");
	          break;
	       case 159:
	    	   logger.debug("Retorno Estendido Bematech: TIMEOUT NA INICIALIZAÇÃO DA NOVA MF");
	          break;
	       case 160:
	    	   logger.debug("Retorno Estendido Bematech: NÃO ENCONTRADO DADOS NA MFD");
	          break;
	       case 161:
	    	   logger.debug("Retorno Estendido Bematech: SANGRIA OU SUPRIMENTO DEVEM SER ÚNICOS NO CNF");
	          break;
	       case 162:
	    	   logger.debug("Retorno Estendido Bematech: ÍNDICE DA FORMA DE PAGAMENTO NULO NÃO PERMITIDO");
	          break;
	       case 163:
	    	   logger.debug("Retorno Estendido Bematech: UF DESTINO INVÁLIDA");
	          break;
	       case 164:
	    	   logger.debug("Retorno Estendido Bematech: TIPO DE TRANSPORTE INCOMPATÍVEL COM UF DESTINO");
	          break;
	       case 165:
	    	   logger.debug("Retorno Estendido Bematech: DESCRIÇÃO DO PRIMEIRO ÍTEM DO BILHETE DE PASSAGEM DIFERENTE DE \"TARIFA\"");
	          break;
	       case 166:
	    	   logger.debug("Retorno Estendido Bematech: AGUARDANDO IMPRESSÃO DE CHEQUE OU AUTENTICAÇÃO");
	          break;
	       case 167:
	    	   logger.debug("Retorno Estendido Bematech: NÃO PERMITIDO PROGRAMAÇAO CNPJ IE COM ESPAÇOS EM BRANCO");
	          break;
	       case 168:
	    	   logger.debug("Retorno Estendido Bematech: NÃO PERMITIDO PROGRAMAÇÃO UF COM ESPAÇOS EM BRANCO");
	          break;
	       case 169:
	    	   logger.debug("Retorno Estendido Bematech: NÚMERO DE IMPRESSÕES DA FITA DETALHE NESTA INTERVENÇÃO TÉCNICA ESGOTADO");
	          break;
	       case 170:
	    	   logger.debug("Retorno Estendido Bematech: CF JÁ SUBTOTALIZADO");
	          break;
	       case 171:
	    	   logger.debug("Retorno Estendido Bematech: CUPOM NÃO SUBTOTALIZADO");
	          break;
	       case 172:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO EM SUBTOTAL JÁ EFETUADO");
	          break;
	       case 173:
	    	   logger.debug("Retorno Estendido Bematech: DESCONTO EM SUBTOTAL JÁ EFETUADO");
	          break;
	       case 174:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO NULO NÃO PERMITIDO");
	          break;
	       case 175:
	    	   logger.debug("Retorno Estendido Bematech: DESCONTO NULO NÃO PERMITIDO");
	          break;
	       case 176:
	    	   logger.debug("Retorno Estendido Bematech: CANCELAMENTO DE ACRÉSCIMO OU DESCONTO EM SUBTOTAL NÃO PERMITIDO");
	          break;
	       case 177:
	    	   logger.debug("Retorno Estendido Bematech: DATA INVÁLIDA");
	          break;
	       case 178:
	    	   logger.debug("Retorno Estendido Bematech: VALOR DO CHEQUE NULO NÃO PERMITIDO");
	          break;
	       case 179:
	    	   logger.debug("Retorno Estendido Bematech: VALOR DO CHEQUE INVÁLIDO");
	          break;
	       case 180:
	    	   logger.debug("Retorno Estendido Bematech: CHEQUE SEM LOCALIDADE NÃO PERMITIDO");
	          break;
	       case 181:
	    	   logger.debug("Retorno Estendido Bematech: CANCELAMENTO ACRÉSCIMO EM ÍTEM NÃO PERMITIDO");
	          break;
	       case 182:
	    	   logger.debug("Retorno Estendido Bematech: CANCELAMENTO DESCONTO EM ÍTEM NÃO PERMITIDO");
	          break;
	       case 183:
	    	   logger.debug("Retorno Estendido Bematech: NÚMERO MÁXIMO DE ÍTENS ATINGIDO");
	          break;
	       case 184:
	    	   logger.debug("Retorno Estendido Bematech: NÚMERO DE ÍTEM NULO NÃO PERMITIDO");
	          break;
	       case 185:
	    	   logger.debug("Retorno Estendido Bematech: MAIS QUE DUAS ALÍQUOTAS DIFERENTES NO BILHETE DE PASSAGEM NÃO PERMITIDO");
	          break;
	       case 186:
	    	   logger.debug("Retorno Estendido Bematech: ACRÉSCIMO OU DESCONTO EM ITEM NÃO PERMITIDO");
	          break;
	       case 187:
	    	   logger.debug("Retorno Estendido Bematech: CANCELAMENTO DE ACRÉSCIMO OU DESCONTO EM ITEM NÃO PERMITIDO");
	          break;
	       case 188:
	    	   logger.debug("Retorno Estendido Bematech: CLICHE JÁ IMPRESSO");
	          break;
	       case 189:
	    	   logger.debug("Retorno Estendido Bematech: TEXTO OPCIONAL DO CHEQUE EXCEDEU O MÁXIMO PERMITIDO");
	          break;
	       case 190:
	    	   logger.debug("Retorno Estendido Bematech: IMPRESSÃO AUTOMÁTICA NO VERSO NÃO PERMITIDO NESTE EQUIPAMENTO");
	          break;
	       case 191:
	    	   logger.debug("Retorno Estendido Bematech: TIMEOUT NA INSERÇÃO DO CHEQUE");
	          break;
	       case 192:
	    	   logger.debug("Retorno Estendido Bematech: OVERFLOW NA CAPACIDADE DE TEXTO DO COMPROVANTE DE CRÉDITO OU DÉBITO");
	          break;
	       case 193:
	    	   logger.debug("Retorno Estendido Bematech: PROGRAMAÇÃO DE ESPAÇOS ENTRE CUPONS MENOR QUE O MÍNIMO PERMITIDO");
	          break;
	       case 194:
	    	   logger.debug("Retorno Estendido Bematech: EQUIPAMENTO NÃO POSSUI LEITOR DE CHEQUE");
	          break;
	       case 195:
	    	   logger.debug("Retorno Estendido Bematech: PROGRAMAÇÃO DE ALÍQUOTA COM VALOR NULO NÃO PERMITIDO");
	          break;
	       case 196:
	    	   logger.debug("Retorno Estendido Bematech: PARÂMETRO BAUD RATE INVÁLIDO");
	          break;
	       case 197:
	    	   logger.debug("Retorno Estendido Bematech: CONFIGURAÇÃO PERMITIDA SOMENTE PELA PORTA DOS FISCO");
	          break;
	       case 198:
	    	   logger.debug("Retorno Estendido Bematech: VALOR TOTAL DO ITEM EXCEDE 11 DÍGITOS");
	          break;
	       case 199:
	    	   logger.debug("Retorno Estendido Bematech: PROGRAMAÇÃO DA MOEDA COM ESPAÇOS EM BRACO NÃO PERMITIDO");
	          break;
	       case 200:
	    	   logger.debug("Retorno Estendido Bematech: CASAS DECIMAIS DEVEM SER PROGRAMADAS COM 2 OU 3");
	          break;
	       case 201:
	    	   logger.debug("Retorno Estendido Bematech: NÃO PERMITE CADASTRAR USUÁRIOS DIFERENTES NA MESMA MFD");
	          break;
	       case 202:
	    	   logger.debug("Retorno Estendido Bematech: IDENTIFICAÇÃO DO CONSUMIDOR NÃO PERMITIDA PARA SANGRIA OU SUPRIMENTO");
	          break;
	       case 203:
	    	   logger.debug("Retorno Estendido Bematech: CASAS DECIMAIS EM QUANTIDADE MAIOR DO QUE A PERMITIDA");
	          break;
	       case 204:
	    	   logger.debug("Retorno Estendido Bematech: CASAS DECIMAIS DO UNITÁRIO MAIOR DO QUE O PERMITIDA");
	          break;
	       case 205:
	    	   logger.debug("Retorno Estendido Bematech: POSIÇÃO RESERVADA PARA ICMS");
	          break;
	       case 206:
	    	   logger.debug("Retorno Estendido Bematech: POSIÇÃO RESERVADA PARA ISS");
	          break;
	       case 207:
	    	   logger.debug("Retorno Estendido Bematech: TODAS AS ALÍQUOTAS COM A MESMA VINCULAÇÃO NÃO PERMITIDO");
	          break;
	       case 208:
	    	   logger.debug("Retorno Estendido Bematech: DATA DE EMBARQUE ANTERIOR A DATA DE EMISSÃO");
	          break;
	       case 209:
	    	   logger.debug("Retorno Estendido Bematech: ALÍQUOTA DE ISS NÃO PERMITIDA SEM INSCRIÇÃO MUNICIPAL");
	          break;
	       case 210:
	    	   logger.debug("Retorno Estendido Bematech: RETORNO PACOTE CLICHE FORA DA SEQUÊNCIA");
	          break;
	       case 211:
	    	   logger.debug("Retorno Estendido Bematech: ESPAÇO PARA ARMAZENAMENTO DO CLICHE ESGOTADO");
	          break;
	       case 212:
	    	   logger.debug("Retorno Estendido Bematech: CLICHE GRÁFICO NÃO DISPONÍVEL PARA CONFIRMAÇÃO");
	          break;
	       case 213:
	    	   logger.debug("Retorno Estendido Bematech: CRC DO CLICHE GRÁFICO DIFERENTE DO INFORMADO");
	          break;
	       case 214:
	    	   logger.debug("Retorno Estendido Bematech: INTERVALO INVÁLIDO");
	          break;
	       case 215:
	    	   logger.debug("Retorno Estendido Bematech: USUÁRIO JÁ PROGRAMADO");
	          break;
			// There is no case for 216, so that value falls to default and logs nothing; 217 and
			// 218 are the highest values handled.
			case 217:
				logger.debug("Retorno Estendido Bematech:  DETECTADA ABERTURA DO EQUIPAMENTO");
				break;
			case 218:
				logger.debug("Retorno Estendido Bematech:  CANCELAMENTO DE ACRÉSCIMO/DESCONTO NÃO PERMITIDO");
				break;
	     // Unknown and negative extended codes are skipped without logging; the saved level is
	     // still restored below.
	     default:
	          break;     
	    }
		// Restores the saved level; the switch only logs, so every normal path reaches this line.
		logger.setLevel(level);
	}

	/**
	 * Overload for two return values; it ignores both arguments, queries nothing, clears no
	 * messages, never throws and always returns false.
	 */
	@Override
	public boolean verificarEstado(int RtaImp, int RtaFis)
	{
		return false;
	}
}
