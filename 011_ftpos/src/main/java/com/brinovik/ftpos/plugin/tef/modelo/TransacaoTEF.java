/*
 * Holds the result of one TEF transaction: its state, amounts, installments, receipt texts,
 * transaction numbers and payment form. It is built from the RespostaRequisicaoTEF it came from
 * and reads the COO back through that reply's request. Identity rests on numeroTransacao alone,
 * which equals and hashCode both use, so sets and maps match transactions by that number.
 */
package com.brinovik.ftpos.plugin.tef.modelo;

import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TransacaoTEF implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts null; callers set a state from EstadoTransacaoTEF as the transaction moves on.
	 */
	private EstadoTransacaoTEF estadoAutorizacaoTEF;
	/**
	 * Final and may be null; getCoo checks it before use.
	 */
	private final RespostaRequisicaoTEF respostaRequisicaoTEF;
	private BigDecimal valorTotal;
	private String redeAdministradora;
	private List< BigDecimal > parcelas;
	/**
	 * Optional; TEF.imprimirCCD adds it to valorTotal when it is not null.
	 */
	private BigDecimal valorSaque;
	private BigDecimal valorDesconto;
	/**
	 * Text sent to the printer by TEF.imprimirCCD and by its reprint path.
	 */
	private String conteudoComprovanteTEF;
	private String viaCliente;
	private String viaLojista;
	private int codigoTransacao;
	private int numeroTransacao;
	private Long codigoCartaoTnS;
	private Long codigoComprovanteTnS;
	private TipoVenda tipoVenda;
	/**
	 * Passed to the printer controller when TEF.imprimirCCD opens the CCD.
	 */
	private FormaPagamento formaPagamentoTnS;

	@Override
	public boolean equals( Object obj ) {
		// Only the transaction number is compared, so two objects with different amounts but the
		// same number are equal, and two still holding the default 0 are equal too.
		if ( obj instanceof TransacaoTEF && obj != null ) {
			TransacaoTEF transacao = ( TransacaoTEF ) obj;
			if ( this.numeroTransacao == transacao.getNumeroTransacao() ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal objects share a number and so a hash; for number 7 this gives 21.
		return 3 * this.numeroTransacao;
	}

	public TransacaoTEF( RespostaRequisicaoTEF respostaRequisicaoTEF ) {
		this.respostaRequisicaoTEF = respostaRequisicaoTEF;
	}

	public RespostaRequisicaoTEF getRespostaRequisicaoTEF() {
		return respostaRequisicaoTEF;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal( BigDecimal valorTotal ) {
		this.valorTotal = valorTotal;
	}

	public String getRedeAdministradora() {
		return redeAdministradora;
	}

	public void setRedeAdministradora( String redeAdministradora ) {
		this.redeAdministradora = redeAdministradora;
	}

	public List< BigDecimal > getParcelas() {
		return parcelas;
	}

	public void setParcelas( List< BigDecimal > parcelas ) {
		this.parcelas = parcelas;
	}

	public BigDecimal getValorSaque() {
		return valorSaque;
	}

	public void setValorSaque( BigDecimal valorSaque ) {
		this.valorSaque = valorSaque;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto( BigDecimal valorDesconto ) {
		this.valorDesconto = valorDesconto;
	}

	public String getConteudoComprovanteTEF() {
		return conteudoComprovanteTEF;
	}

	public void setConteudoComprovanteTEF( String comprovante ) {
		this.conteudoComprovanteTEF = comprovante;
	}

	public EstadoTransacaoTEF getEstadoAutorizacaoTEF() {
		return estadoAutorizacaoTEF;
	}

	public void setEstadoAutorizacaoTEF( EstadoTransacaoTEF estadoAutorizacaoTEF ) {
		this.estadoAutorizacaoTEF = estadoAutorizacaoTEF;
	}

	public int getNumeroTransacao() {
		return numeroTransacao;
	}

	public void setNumeroTransacao( int numeroTransacao ) {
		this.numeroTransacao = numeroTransacao;
	}

	public int getCodigoTransacao() {
		return codigoTransacao;
	}

	public void setCodigoTransacao( int codigoTransacao ) {
		this.codigoTransacao = codigoTransacao;
	}

	public TipoVenda getTipoVenda() {
		return tipoVenda;
	}

	public void setTipoVenda( TipoVenda tipoVenda ) {
		this.tipoVenda = tipoVenda;
	}

	public String getViaCliente() {
		return viaCliente;
	}

	public void setViaCliente( String viaCliente ){
		this.viaCliente = viaCliente;
	}

	public String getViaLojista() {
		return viaLojista;
	}

	public void setViaLojista( String viaLojista ){
		this.viaLojista = viaLojista;
	}

	public Long getCodigoCartaoTnS() {
		return codigoCartaoTnS;
	}

	public void setCodigoCartaoTnS( Long codigoCartaoTnS ){
		this.codigoCartaoTnS = codigoCartaoTnS;
	}

	public Long getCodigoComprovanteTnS() {
		return codigoComprovanteTnS;
	}

	public void setCodigoComprovanteTnS( Long codigoComprovanteTnS ){
		this.codigoComprovanteTnS = codigoComprovanteTnS;
	}

	public FormaPagamento getFormaPagamentoTnS() {
		return formaPagamentoTnS;
	}

	public void setFormaPagamentoTnS( FormaPagamento formaPagamentoTnS ){
		this.formaPagamentoTnS = formaPagamentoTnS;
	}
	
	/**
	 * Follows reply then request and returns null if either is missing, rather than throwing for
	 * an incomplete chain.
	 */
	public String getCoo() {
	    if( respostaRequisicaoTEF != null && respostaRequisicaoTEF.getRequisicaoPagamento() != null ) {
	        return respostaRequisicaoTEF.getRequisicaoPagamento().getCoo();
	    }
	    return null;
	}

}
