/*
 * Holds one "R04" record as a mutable bean: document-level amounts (subtotal, discount and
 * surcharge with their type indicators, net total, cancellation values) plus acquirer data, tied
 * to an ImpressoraECF and an insertion time. Every field is a reference type that starts as null,
 * and no method computes, checks or links values, so callers must set each field and keep the
 * totals consistent themselves.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;
import java.util.Calendar;

public class PafEcfR04 extends Basic{
	
	/**
	 * This only matters if Basic makes the class serializable; changing it makes Java
	 * serialization reject instances written before the change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Final, set to a constant and without a setter, so every instance reports "R04"; the sibling
	 * classes hold "R05", "R06" and "R07" in the same field.
	 */
	private final String tipoRegistro = "R04";
	/**
	 * Stays null until setId is called; getId and setId override Basic's, so code that works
	 * through Basic reads and writes this field.
	 */
	private Long id;
	private ImpressoraECF ecf;
	private Calendar dataInsercao;
	private Long numeroUsuario;
	private String ccf_cvc_cbp;
	private String coo;
	private Calendar dataInicioEmissao;
	/**
	 * BigDecimal keeps the exact amount and no scale is forced, so 10.5 and 10.50 are stored as
	 * given and are not equal under equals.
	 */
	private BigDecimal subTotalDocumento;
	private BigDecimal descontoSobreSubtotal;
	private String indicadorTipoDescSobreSubtotal;
	private BigDecimal acrescimoSobreSubtotal;
	private String indicadorTipoAcrescimoSobreSubtotal;
	/**
	 * Never derived: with subtotal 100.00, discount 5.00 and surcharge 2.00, this stays null until
	 * the caller sets 97.00 itself.
	 */
	private BigDecimal valorTotalLiquido;
	private String indicadorCancelamento;
	private BigDecimal cancelamentoAcrescimoSubtotal;
	private String ordemAplicacaoDescAcrescimo;
	private String nomeAdquirente;
	/**
	 * As a Long it keeps no leading zeros, so the digits 00123 are stored as 123.
	 */
	private Long cpf_cnpj_Adquirente;
	
	public String getTipoRegistro(){
		return tipoRegistro;
	}
	

	public Long getNumeroUsuario() {
		return numeroUsuario;
	}

	public void setNumeroUsuario(Long numeroUsuario) {
		this.numeroUsuario = numeroUsuario;
	}

	public String getCcf_cvc_cbp() {
		return ccf_cvc_cbp;
	}

	public void setCcf_cvc_cbp(String ccf_cvc_cbp) {
		this.ccf_cvc_cbp = ccf_cvc_cbp;
	}

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	public Calendar getDataInicioEmissao() {
		return dataInicioEmissao;
	}

	public void setDataInicioEmissao(Calendar dataInicioEmissao) {
		this.dataInicioEmissao = dataInicioEmissao;
	}

	public BigDecimal getSubTotalDocumento() {
		return subTotalDocumento;
	}

	public void setSubTotalDocumento(BigDecimal subTotalDocumento) {
		this.subTotalDocumento = subTotalDocumento;
	}

	public BigDecimal getDescontoSobreSubtotal() {
		return descontoSobreSubtotal;
	}

	public void setDescontoSobreSubtotal(BigDecimal descontoSobreSubtotal) {
		this.descontoSobreSubtotal = descontoSobreSubtotal;
	}

	public String getIndicadorTipoDescSobreSubtotal() {
		return indicadorTipoDescSobreSubtotal;
	}

	public void setIndicadorTipoDescSobreSubtotal(
			String indicadorTipoDescSobreSubtotal) {
		this.indicadorTipoDescSobreSubtotal = indicadorTipoDescSobreSubtotal;
	}

	public BigDecimal getAcrescimoSobreSubtotal() {
		return acrescimoSobreSubtotal;
	}

	public void setAcrescimoSobreSubtotal(BigDecimal acrescimoSobreSubtotal) {
		this.acrescimoSobreSubtotal = acrescimoSobreSubtotal;
	}

	public String getIndicadorTipoAcrescimoSobreSubtotal() {
		return indicadorTipoAcrescimoSobreSubtotal;
	}

	public void setIndicadorTipoAcrescimoSobreSubtotal(
			String indicadorTipoAcrescimoSobreSubtotal) {
		this.indicadorTipoAcrescimoSobreSubtotal = indicadorTipoAcrescimoSobreSubtotal;
	}

	public BigDecimal getValorTotalLiquido() {
		return valorTotalLiquido;
	}

	public void setValorTotalLiquido(BigDecimal valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}

	public String getIndicadorCancelamento() {
		return indicadorCancelamento;
	}

	public void setIndicadorCancelamento(String indicadorCancelamento) {
		this.indicadorCancelamento = indicadorCancelamento;
	}

	public BigDecimal getCancelamentoAcrescimoSubtotal() {
		return cancelamentoAcrescimoSubtotal;
	}

	public void setCancelamentoAcrescimoSubtotal(
			BigDecimal cancelamentoAcrescimoSubtotal) {
		this.cancelamentoAcrescimoSubtotal = cancelamentoAcrescimoSubtotal;
	}

	public String getOrdemAplicacaoDescAcrescimo() {
		return ordemAplicacaoDescAcrescimo;
	}

	public void setOrdemAplicacaoDescAcrescimo(String ordemAplicacaoDescAcrescimo) {
		this.ordemAplicacaoDescAcrescimo = ordemAplicacaoDescAcrescimo;
	}

	public String getNomeAdquirente() {
		return nomeAdquirente;
	}

	public void setNomeAdquirente(String nomeAdquirente) {
		this.nomeAdquirente = nomeAdquirente;
	}

	public Long getCpf_cnpj_Adquirente() {
		return cpf_cnpj_Adquirente;
	}

	public void setCpf_cnpj_Adquirente(Long cpf_cnpj_Adquirente) {
		this.cpf_cnpj_Adquirente = cpf_cnpj_Adquirente;
	}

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


	/**
	 * The reference is stored as given, with no check against the record's other fields.
	 */
	public void setEcf(ImpressoraECF ecf) {
		this.ecf = ecf;
	}


	public Calendar getDataInsercao() {
		return dataInsercao;
	}


	public void setDataInsercao(Calendar dataInsercao) {
		this.dataInsercao = dataInsercao;
	}
	
	
	
}
