/*
 * Payment from a customer's credit balance, mapped to CREDITO on the ticket.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;

public class CreditoAFavor extends AbstractFormaDePago {
	private static final long serialVersionUID = 8666215312975373004L;
	
	public final static Long TIPO_VALOR = TipoValor.ID_CREDITO_A_FAVOR;


	/**
	 * Declared final, so no subclass can change the ticket mapping.
	 */
	public final FormaPagamento getFormaPagamento() {
		return FormaPagamento.CREDITO;
	}

}
