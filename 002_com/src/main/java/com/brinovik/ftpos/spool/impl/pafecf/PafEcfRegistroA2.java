/*
 * Serializable holder for one record whose tipoRegistro is fixed to "A2". It carries a date
 * string, a payment string, an int document-type code and a BigDecimal total, with no validation.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.Serializable;
import java.math.BigDecimal;

public class PafEcfRegistroA2 implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Has no setter, so every instance reports "A2".
	 */
	private final String tipoRegistro = "A2";
	private String dataMovimento;
	private String meioPagamento;
	/**
	 * Stays 0 and valorTotal stays null until set.
	 */
	private int codigoTipoDocumento;
	private BigDecimal valorTotal;
	
	public String getTipoRegistro() {
		return tipoRegistro;
	}
	public String getDataMovimento() {
		return dataMovimento;
	}
	public void setDataMovimento(String dataMovimento) {
		this.dataMovimento = dataMovimento;
	}
	public String getMeioPagamento() {
		return meioPagamento;
	}
	public void setMeioPagamento(String meioPagamento) {
		this.meioPagamento = meioPagamento;
	}
	public int getCodigoTipoDocumento() {
		return codigoTipoDocumento;
	}
	public void setCodigoTipoDocumento(int codigoTipoDocumento) {
		this.codigoTipoDocumento = codigoTipoDocumento;
	}
	public BigDecimal getValorTotal() {
		return valorTotal;
	}
	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}
	
	

}
