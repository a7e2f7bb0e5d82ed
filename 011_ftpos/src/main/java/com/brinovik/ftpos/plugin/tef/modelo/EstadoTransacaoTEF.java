package com.brinovik.ftpos.plugin.tef.modelo;

import java.io.Serializable;

/**
 * Values serialize by name, so renaming a constant breaks data already stored. Per the notes
 * below, RECUSADA and PENDENTE transactions are not persisted.
 */
public enum EstadoTransacaoTEF implements Serializable {
	/**
	 * estado da transação TEF. só serão salvos em banco as transações
	 * AUTORIZADAS e CONCLUIDAS..
	 * */
	AUTORIZADA, // transação autorizada, impressora normal. Recebeu toda a
				// parte administrativa TEF. CCF e COO e VIA LOJISTA definidas.
	RECUSADA, // transação recusada. não será gravado em banco. não existirá
				// objeto de transação.
	PENDENTE, // transação em andamento. NÃO transação em banco de dados.
	IMPRIMINDO, // estado da transação TEF na impressão do CCD (SAT ou ECF)
				// ainda não entregou o cupom (CCD) ao cliente. Menos após a
				// confirmação online (após verificar comunicação com o servidor
				// internet).
	IMPRESSA, // a impressora imprimiu com sucesso.
	CANCELADA, // impressora travou ou falha na impressão em diversas tentativas
				// (SAT ou ECF). NÃO ENTREGAMOS O CUPOM CCD. Faz o CANCELAMENTO
				// da transação
				// ao mesmo tempo em que cancela a venda ou emissão da nota
				// fiscal juntamente. Retornamos ao LOOP PRINCIPAL.
	CONCLUIDA; // transação TEF imprimiu o CCD. Transação com sucesso. Estado
				// final para transações corretas.

	private static final long serialVersionUID = 1L;
}
