/*
 * Holds the reply to one TEF request: the operation, the reply state, the receipt date as a
 * Calendar and as separate date and hour strings, a message, a finalization text and the reply
 * communication file. The request it answers is fixed at construction; every other field is set
 * afterwards through setters with no checks. TransacaoTEF keeps a reference to it and reaches the
 * COO through it.
 */
package com.brinovik.ftpos.plugin.tef.modelo;

import com.brinovik.ftpos.plugin.tef.sitef.modelo.ArquivoComunicacaoSiTEF;
import com.brinovik.ftpos.plugin.tef.sitef.modelo.OperacaoSiTEF;

import java.io.Serializable;
import java.util.Calendar;

public class RespostaRequisicaoTEF implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * Final, so a reply stays bound to the request given to the constructor; a null request is
     * accepted there.
     */
    private final RequisicaoTEF requisicaoPagamento;
    private OperacaoSiTEF operacao;
    /**
     * A new reply is NAO_RECEBIDO until a caller sets another state.
     */
    private EstadoRespostaTEF estadoResposta = EstadoRespostaTEF.NAO_RECEBIDO;
    private Calendar dataComprovante;
    /**
     * Date and hour text are kept apart from dataComprovante, and nothing here keeps them in step.
     */
    private String dataString;
    private String horaString;

    private String mensagem;
    private String finalizacao;

    private ArquivoComunicacaoSiTEF arquivoResposta;

    public ArquivoComunicacaoSiTEF getArquivoResposta() {
        return arquivoResposta;
    }

    public void setArquivoResposta( ArquivoComunicacaoSiTEF arquivoResposta ) {
        this.arquivoResposta = arquivoResposta;
    }

    public RespostaRequisicaoTEF( RequisicaoTEF requisicao ) {
        requisicaoPagamento = requisicao;
    }

    public EstadoRespostaTEF getEstadoResposta() {
        return estadoResposta;
    }

    public void setEstadoResposta( EstadoRespostaTEF estadoResposta ) {
        this.estadoResposta = estadoResposta;
    }

    public RequisicaoTEF getRequisicaoPagamento() {
        return requisicaoPagamento;
    }

    public OperacaoSiTEF getOperacao() {
        return operacao;
    }

    public void setOperacao( OperacaoSiTEF operacao ) {
        this.operacao = operacao;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem( String mensagem ) {
        this.mensagem = mensagem;
    }

    public Calendar getDataComprovante() {
        return dataComprovante;
    }

    public void setDataComprovante( Calendar dataComprovante ) {
        this.dataComprovante = dataComprovante;
    }

    public String getDataString() {
        return dataString;
    }

    public void setDataString( String dataString ) {
        this.dataString = dataString;
    }

    public String getHoraString() {
        return horaString;
    }

    public void setHoraString( String horaString ) {
        this.horaString = horaString;
    }

    public String getFinalizacao() {
        return finalizacao;
    }

    public void setFinalizacao( String finalizacao ) {
        this.finalizacao = finalizacao;
    }

    /**
     * Delegates to the request's COO with no null check, so it throws NullPointerException if the
     * reply was built with a null request.
     */
    public String getCoo() {
        return requisicaoPagamento.getCoo();
    }

    public String getId() {
        return id;
    }

    public void setId( String id ) {
        this.id = id;
    }

}
