/*
 * Lists the SiTEF operation codes as constants. Each constant carries a Portuguese description of
 * the operation, which getDescricao returns. The set ranges from status checks, administration and
 * card or cheque authorisation to confirmation, cancellation and several service-specific
 * transaction kinds.
 */
package com.brinovik.ftpos.plugin.tef.sitef.modelo;

import java.io.Serializable;

public enum OperacaoSiTEF implements Serializable {

	ATV("Verifica se está ativo e comunicando corretamente"),
	ADM("Permite o acionamento do Cliente para execução das funções administrativas."),
	CRT("Pedido de autorização para transação por meio de cartão (crédito ou débito)"),
	CHQ("Pedido de autorização para transação por meio de cheque"),
	CNC("Cancelamento de venda efetuada por qualquer meio de pagamento"),
	CNF("Confirmação da venda e impressão de cupom"),
	NCN("Não confirmação da venda e/ou da impressão."),
	PRE("Pré-autorização de cartão de crédito"),
	PGV("Pagamento de contas VisaNet"),
	PGB("Pagamento de encargos Banrisul."),
	PCB("Pagamento de contas via correspondente bancário."),
	EPH("Transações para Farmácia E-Pharma."),
	INF("Transações para Farmácia InfoCard."),
	VIL("Transações para Farmácia VidaLink"),
	EMS("Transações EMS."),
	PPB("Cartão Pré-Pago e Cartão Bônus"),
	CEL("Recarga de celular."),
	SHL("Transações Shell Card"),
	TCN("Transações TrnCentre"),
	PVS("Transações PrevSaúde"),
	ACSP("Transações ACSP"),
	CSR10("Transações CSR10"),
	TRCP("Transação para Leitura da Trilha de Cartão Proprietário");

	private static final long serialVersionUID = 1L;	
	/**
	 * Set once by the constructor from the text given with each constant, and never reassigned.
	 */
	private String descricao;
	
	private OperacaoSiTEF(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
	
}
