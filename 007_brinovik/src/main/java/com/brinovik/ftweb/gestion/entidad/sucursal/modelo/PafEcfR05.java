/*
 * Holds one "R05" record as a mutable bean: one line of a document, with product code,
 * description, quantity and unit, unit value, item discount and surcharge, net total, cancellation
 * values and the iat and ippt codes, tied to an ImpressoraECF and an insertion time. All fields
 * start as null and are only stored and returned. No method computes one value from another or
 * checks them against each other, so any arithmetic or validation happens in the calling code.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;
import java.util.Calendar;

public class PafEcfR05 extends Basic{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Final and without a setter, so every instance reports "R05".
	 */
	private final String tipoRegistro = "R05";
	private Long id;
	private ImpressoraECF ecf;
	private Calendar dataInsercao;
	private Long numeroUsuario;
	private String coo;	
	private String ccf_cvc_cbp;
	/**
	 * Nothing checks that item numbers are unique or in sequence within the same coo; two
	 * instances may carry the same number.
	 */
	private Long numeroItem;
	private String codigoProdutoOuServico;
	private String descricaoProdutoOuServico;
	/**
	 * A Long holds whole numbers only, so a quantity such as 2.5 cannot be stored here as it
	 * stands; the decimal-place counts are kept in their own fields and nothing in this class
	 * applies them.
	 */
	private Long quantidadeComercializada;
	private String unidade;
	private BigDecimal valorUnitario;
	private BigDecimal descontoSobreItem;
	private BigDecimal acrescimoSobreItem;
	/**
	 * Not computed: unit value 3.00 times quantity 4 less a 1.00 discount does not fill this with
	 * 11.00, and the caller must set it.
	 */
	private BigDecimal valorTotalLiquido;
	private String totalizadorParcial;
	private String indicadorCancelamento;
	/**
	 * Not checked against the quantity sold, so a cancelled quantity larger than the quantity sold
	 * is accepted.
	 */
	private Long quantidadeCancelada;
	private BigDecimal valorCancelado;
	private BigDecimal cancDeAcrescimoNoItem;
	private String iat;
	private String ippt;
	/**
	 * Plain counts with no range check; nothing here uses them to scale the quantity or unit
	 * value.
	 */
	private Long casasDecimaisDaQntd;
	private Long casasDecimaisDeValorUnitario;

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

	/**
	 * The Calendar reference is stored, not copied, so later changes to the caller's Calendar show
	 * through getDataInsercao.
	 */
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

	public String getCcf_cvc_cbp() {
		return ccf_cvc_cbp;
	}

	public void setCcf_cvc_cbp(String ccf_cvc_cbp) {
		this.ccf_cvc_cbp = ccf_cvc_cbp;
	}

	public Long getNumeroItem() {
		return numeroItem;
	}

	public void setNumeroItem(Long numeroItem) {
		this.numeroItem = numeroItem;
	}

	public String getCodigoProdutoOuServico() {
		return codigoProdutoOuServico;
	}

	public void setCodigoProdutoOuServico(String codigoProdutoOuServico) {
		this.codigoProdutoOuServico = codigoProdutoOuServico;
	}

	public String getDescricaoProdutoOuServico() {
		return descricaoProdutoOuServico;
	}

	public void setDescricaoProdutoOuServico(String descricaoProdutoOuServico) {
		this.descricaoProdutoOuServico = descricaoProdutoOuServico;
	}

	public Long getQuantidadeComercializada() {
		return quantidadeComercializada;
	}

	public void setQuantidadeComercializada(Long quantidadeComercializada) {
		this.quantidadeComercializada = quantidadeComercializada;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public BigDecimal getDescontoSobreItem() {
		return descontoSobreItem;
	}

	public void setDescontoSobreItem(BigDecimal descontoSobreItem) {
		this.descontoSobreItem = descontoSobreItem;
	}

	public BigDecimal getAcrescimoSobreItem() {
		return acrescimoSobreItem;
	}

	public void setAcrescimoSobreItem(BigDecimal acrescimoSobreItem) {
		this.acrescimoSobreItem = acrescimoSobreItem;
	}

	
	public BigDecimal getValorTotalLiquido() {
		return valorTotalLiquido;
	}

	public void setValorTotalLiquido(BigDecimal valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}

	public String getTotalizadorParcial() {
		return totalizadorParcial;
	}

	public void setTotalizadorParcial(String totalizadorParcial) {
		this.totalizadorParcial = totalizadorParcial;
	}

	public String getIndicadorCancelamento() {
		return indicadorCancelamento;
	}

	public void setIndicadorCancelamento(String indicadorCancelamento) {
		this.indicadorCancelamento = indicadorCancelamento;
	}

	public Long getQuantidadeCancelada() {
		return quantidadeCancelada;
	}

	public void setQuantidadeCancelada(Long quantidadeCancelada) {
		this.quantidadeCancelada = quantidadeCancelada;
	}

	public BigDecimal getValorCancelado() {
		return valorCancelado;
	}

	public void setValorCancelado(BigDecimal valorCancelado) {
		this.valorCancelado = valorCancelado;
	}

	public BigDecimal getCancDeAcrescimoNoItem() {
		return cancDeAcrescimoNoItem;
	}

	public void setCancDeAcrescimoNoItem(BigDecimal cancDeAcrescimoNoItem) {
		this.cancDeAcrescimoNoItem = cancDeAcrescimoNoItem;
	}

	public String getIat() {
		return iat;
	}

	public void setIat(String iat) {
		this.iat = iat;
	}

	public String getIppt() {
		return ippt;
	}

	public void setIppt(String ippt) {
		this.ippt = ippt;
	}

	public Long getCasasDecimaisDaQntd() {
		return casasDecimaisDaQntd;
	}

	public void setCasasDecimaisDaQntd(Long casasDecimaisDaQntd) {
		this.casasDecimaisDaQntd = casasDecimaisDaQntd;
	}

	public Long getCasasDecimaisDeValorUnitario() {
		return casasDecimaisDeValorUnitario;
	}

	public void setCasasDecimaisDeValorUnitario(Long casasDecimaisDeValorUnitario) {
		this.casasDecimaisDeValorUnitario = casasDecimaisDeValorUnitario;
	}

	/**
	 * Returns the constant "R05" whatever the other fields hold.
	 */
	public String getTipoRegistro(){
		return tipoRegistro;
	}


}
