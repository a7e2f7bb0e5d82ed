/*
 * Defines four constants, each carrying a fixed Portuguese description returned by getDescricao,
 * with no lookup from text back to constant.
 */
package com.brinovik.ftpos.nfe;

public enum NFeManifestacaoOperacao
{
    CONFIRMADA("Confirmada"),
    OPERACAO_NAO_REALIZADA("Operacao Não Realizada"),
    CIENCIA("Ciência"),
    DESCONHECIDA("Desconhecida");
    
    private String descricao;
    
    private NFeManifestacaoOperacao(String descricao)
    {
        this.descricao = descricao;
    }
    
    public String getDescricao()
    {
        return descricao;
    }
}
