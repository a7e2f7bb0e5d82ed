/*
 * Package-private, deprecated current-account installment that maps to PARCELA_CONTA_CORRENTE and
 * keeps the account number in codificacion.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;

@Deprecated
class CuotaCuentaCorriente extends AbstractFormaDePago {
	private static final long serialVersionUID = 3435889604690918609L;
	
	public final static Long TOTAL_NETO = 84l;

	public String getNumeroCuentaCorriente() {
		return super.getCodificacion();
	}

	public void setNumeroCuentaCorriente(String numeroCuentaCorriente) {
		super.setCodificacion(numeroCuentaCorriente);
	}


	/**
	 * Unlike the other payment types, it defines no TIPO_VALOR constant.
	 */
	public FormaPagamento getFormaPagamento() {
		return FormaPagamento.PARCELA_CONTA_CORRENTE;
	}
}
