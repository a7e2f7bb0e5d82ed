/*
 * Turns return codes from Daruma fiscal printer calls into a pass/fail result plus a message. The
 * single-code verificarEstado writes its text into the public event field, so a caller reads the
 * message from event after the check, and each call overwrites the one before. The two-code
 * overload reads neither argument and leaves event untouched.
 */
package com.brinovik.ftpos.spool.impl.daruma;

import com.brinovik.ftpos.spool.impl.ValidadorFiscalBrasil;
import com.brinovik.ftpos.spool.impl.pafecf.ValidaECFEvent;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ValidadorFiscalDaruma extends ValidadorFiscalBrasil {
	
	/**
	 * Created once with the validator and not reassigned in this class, so every check on the same
	 * instance writes into this one object.
	 */
	public ValidaECFEvent event = new ValidaECFEvent(); 		
	
	public ValidadorFiscalDaruma(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	
	/**
	 * Maps a Daruma return code to a message in event. Only 1 returns true. 0 counts as an error,
	 * not success. A code with no case, such as -111, -100 or 2, sets a message naming the
	 * unknown code, and the method returns false.
	 */
	@Override
	public boolean verificarEstado(int response){
		boolean bEstado = false;			 
		// Example: -6 sets "Impressora Desligada." and returns false, while 1 sets the success
		// text and returns true. Every branch, default included, sets a message, so event never
		// keeps text left over from an earlier call.
		switch (response) {
		case -119: {event.setMessage("Leitura dos binários abortada");break;}
		case -118: {event.setMessage("Erro ao abrir porta serial");break;}
		case -117: {event.setMessage("Impressora não identificada durante download dos binários ");break;}
		case -116: {event.setMessage("Intervalo solicitado não é válido");break;}
		case -115: {event.setMessage("Erro ao abrir arquivos .idx/.dat/.mf");break;}
		case -114: {event.setMessage("MFD Danificada");break;}
		case -113: {event.setMessage("ECF conectado nao cadastrado no arquivo do PAF");break;}
		case -112: {event.setMessage("O numero de serie ja existe no arquivo do PAF");break;}
		case -110: {event.setMessage("Indica que o GT foi atualizado no arquivo de registro do PAF");break;}
		case -107: {event.setMessage("Porta de comunicação ocupada");break;}
		case -106: {event.setMessage("Nao possiu movimento fiscal");break;}
		case -105: {event.setMessage("Data informada é maior que a ultima redução Z impressa");break;}
		case -104: {event.setMessage("Data informada é inferior ao primeiro documento emitido");break;}
		case -103: {event.setMessage("Não foram encontradas as Dlls auxiliares (lebin.dll e LeituraMFDBin.dll)");break;}
		case -102: {event.setMessage("Erro arquivo corrompido");break;}
		case -101: {event.setMessage("Erro ao LER ou ESCREVER arquivo");break;}
		case -99: {event.setMessage("Parâmetro inválido ou ponteiro nulo de parâmetro.");break;}
		case -90: {event.setMessage("Erro Configurar a Porta de Comunicação.");break;}
		case -60: {event.setMessage("Erro na tag de formatação DHTML.");break;}
		case -53: {event.setMessage("Fim de arquivo.");break;}
		case -52: {event.setMessage("Erro ao abrir arquivo.");break;}
		case -51: {event.setMessage("Erro ao Gravar LOG.");break;}
		case -50: {event.setMessage("Problemas ao Criar Chave no Registry.");break;}
		case -40: {event.setMessage("Tag XML Inválida.");break;}
		case -28: {event.setMessage("Time-Out.");break;}
		case -26: {event.setMessage("Foi Detectado Erro ou Warning na Impressora.");break;}
		case -25: {event.setMessage("Totalizador nao ECF Não Vinculado não Programado.");break;}
		case -24: {event.setMessage("Forma de Pagamento não Programada.");break;}
		case -12: {event.setMessage("A função executou o comando porém o ECF sinalizou Erro.");break;}
		case -10: {event.setMessage("O ECF não tem a forma de pagamento e não permite cadastrar esta forma.");break;}
		case -9: {event.setMessage("Erro ao Fechar a porta de Comunicão.");break;}
		case -8: {event.setMessage("Erro ao Gravar as informações no arquivo de Status ou de Retorno de Info.");break;}
		case -7: {event.setMessage("Erro no Número do Banco.");break;}
		case -6: {event.setMessage("Impressora Desligada.");break;}
		case -5: {event.setMessage("Erro ao Abrir a porta de Comunicação.");break;}
		case -4: {event.setMessage("Chave do Registry não encontrada.");break;}
		case -3: {event.setMessage("Alíquota (Situaçao tributária) não programada.");break;}
		case -2: {event.setMessage("Parâmetro incorreto");break;}
		case -1: {event.setMessage("Erro do Método.");break;}
		case 0: {event.setMessage("Erro durante a execução.");break;}
		case 1: {event.setMessage("Operação realizada com sucesso."); bEstado=true;break;}
		// Putting the raw number into the text keeps unmapped codes traceable; for example, 2
		// gives "Código de retorno desconhecido: 2".
		default: {event.setMessage("Código de retorno desconhecido: " + response);break;}
		}
		
		return bEstado;
	}

	@Override
	public boolean verificarEstado(int RtaImp, int RtaFis) {
		// Always false, whatever values are passed, so a caller using this form always sees
		// failure.
		return false;
	}



	
}
