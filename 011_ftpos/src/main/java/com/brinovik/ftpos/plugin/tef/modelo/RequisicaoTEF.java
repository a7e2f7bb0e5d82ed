/*
 * Holds the data of one TEF payment request: payment form, currency, amount, installment values,
 * the request's send state, the COO and CCF strings and the communication file. It is a plain
 * mutable bean with no checks, and every field except the state starts null or zero.
 * RespostaRequisicaoTEF keeps a reference to it and reads its COO back through getCoo.
 */
package com.brinovik.ftpos.plugin.tef.modelo;

import com.brinovik.ftpos.plugin.tef.sitef.modelo.ArquivoComunicacaoSiTEF;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;

import java.io.Serializable;
import java.math.BigDecimal;

public class RequisicaoTEF implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private FormaPagamento formaPagamento;
    private MoedaTEF moeda;
    private BigDecimal valorPagamento;
    /**
     * No link to valorPagamento or quantidadeParcela is enforced; for 300.00 in 3 installments the
     * caller sets 100.00 and 3 itself.
     */
    private BigDecimal valorParcela;
    private int quantidadeParcela;
    /**
     * Each new request starts as A_ENVIAR; nothing here moves it on, so callers set ENVIADO or
     * RECEBIDO themselves.
     */
    private EstadoRequisicaoTEF estadoRequisicao = EstadoRequisicaoTEF.A_ENVIAR;
    /**
     * Kept as text; RespostaRequisicaoTEF.getCoo and TransacaoTEF.getCoo both return this same
     * string, so a change here shows in both.
     */
    private String coo;
    private String ccf;

    private ArquivoComunicacaoSiTEF arquivoRequisicao;

    public ArquivoComunicacaoSiTEF getArquivoRequisicao() {
        return arquivoRequisicao;
    }

    public void setArquivoRequisicao( ArquivoComunicacaoSiTEF arquivoRequisicao ) {
        this.arquivoRequisicao = arquivoRequisicao;
    }

    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento( FormaPagamento formaPagamento ) {
        this.formaPagamento = formaPagamento;
    }

    public MoedaTEF getMoeda() {
        return moeda;
    }

    public void setMoeda( MoedaTEF moeda ) {
        this.moeda = moeda;
    }

    public BigDecimal getValorPagamento() {
        return valorPagamento;
    }

    public void setValorPagamento( BigDecimal valorPagamento ) {
        this.valorPagamento = valorPagamento;
    }

    public BigDecimal getValorParcela() {
        return valorParcela;
    }

    public void setValorParcela( BigDecimal valorParcela ) {
        this.valorParcela = valorParcela;
    }

    public int getQuantidadeParcela() {
        return quantidadeParcela;
    }

    public void setQuantidadeParcela( int quantidadeParcela ) {
        this.quantidadeParcela = quantidadeParcela;
    }

    public EstadoRequisicaoTEF getEstadoRequisicao() {
        return estadoRequisicao;
    }

    public void setEstadoRequisicao( EstadoRequisicaoTEF estadoRequisicao ) {
        this.estadoRequisicao = estadoRequisicao;
    }

    public String getCoo() {
        return coo;
    }

    public void setCoo( String coo ) {
        this.coo = coo;
    }

    public String getCcf() {
        return ccf;
    }

    public void setCcf( String ccf ) {
        this.ccf = ccf;
    }

    public String getId() {
        return id;
    }

    public void setId( String id ) {
        this.id = id;
    }
}
