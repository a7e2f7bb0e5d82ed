/*
 * Holds one "R07" record as a mutable bean: a payment against a coo, ccf or gnf, with the payment
 * method, amount paid and any reversal indicator and amount, tied to an ImpressoraECF and an
 * insertion time. Fields start as null and are only stored and returned.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;
import java.util.Calendar;

public class PafEcfR07 extends Basic {

	private static final long serialVersionUID = 1L;
	private final String tipoRegistro = "R07";
	private Long id;
	private ImpressoraECF ecf;
	private Calendar dataInsercao;	
	private Long numeroUsuario;
	private String coo;
	private String ccf;
	private String gnf;
	private String meioPagamento;
	private BigDecimal valorPago;
	private String indicadorEstorno;
	/**
	 * Not checked against valorPago or the reversal indicator: a reversal of 60.00 on a payment of
	 * 50.00, or a reversed amount with no indicator set, is accepted as given.
	 */
	private BigDecimal valorEstornado;


	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public ImpressoraECF getEcf() {
		return ecf;
	}

	public void setEcf(ImpressoraECF ecf) {
		this.ecf = ecf;
	}

	public Calendar getDataInsercao() {
		return dataInsercao;
	}

	public void setDataInsercao(Calendar dataInsercao) {
		this.dataInsercao = dataInsercao;
	}

	public Long getNumeroUsuario() {
		return numeroUsuario;
	}

	public void setNumeroUsuario(Long numeroUsuario) {
		this.numeroUsuario = numeroUsuario;
	}

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	public String getCcf() {
		return ccf;
	}

	public void setCcf(String ccf) {
		this.ccf = ccf;
	}

	public String getGnf() {
		return gnf;
	}

	public void setGnf(String gnf) {
		this.gnf = gnf;
	}
	/**
	 * Returns the constant "R07"; there is no matching setter.
	 */
	public String getTipoRegistro(){
		return tipoRegistro;
	}

	public String getMeioPagamento() {
		return meioPagamento;
	}

	public void setMeioPagamento(String meioPagamento) {
		this.meioPagamento = meioPagamento;
	}

	public BigDecimal getValorPago() {
		return valorPago;
	}

	public void setValorPago(BigDecimal valorPago) {
		this.valorPago = valorPago;
	}

	public String getIndicadorEstorno() {
		return indicadorEstorno;
	}

	public void setIndicadorEstorno(String indicadorEstorno) {
		this.indicadorEstorno = indicadorEstorno;
	}

	public BigDecimal getValorEstornado() {
		return valorEstornado;
	}

	public void setValorEstornado(BigDecimal valorEstornado) {
		this.valorEstornado = valorEstornado;
	}


}
