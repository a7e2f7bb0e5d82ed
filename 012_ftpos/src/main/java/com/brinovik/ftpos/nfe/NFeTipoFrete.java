/*
 * Pairs two freight constants with numeric codes 1 and 2 and a label, both exposed by getters; no
 * method looks a constant up by its code.
 */
package com.brinovik.ftpos.nfe;

public enum NFeTipoFrete
{
    DESTINATARIO(1, "Destinatário"),
    ORIGEM(2, "Origem");
    
    private int identificacao;
    private String descricao;
    
    private NFeTipoFrete(int identificacao, String descricao)
    {
        this.identificacao = identificacao;
        this.descricao = descricao;
    }
    
    public int getIdentificacao()
    {
        return identificacao;
    }
    
    public String getDescricao()
    {
        return descricao;
    }
}
