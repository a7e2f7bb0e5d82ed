/*
 * Pairs each direction constant with a numeric code, 1 or 2, and a label. isSaida and isEntrada
 * test that code rather than the constant itself.
 */
package com.brinovik.ftpos.nfe;

public enum NFeTipo
{
    SAIDA(1, "Saida"),
    ENTRADA(2, "Entrada");
    
    private int identificacao;
    private String descricao;
    
    private NFeTipo(int identificacao, String descricao)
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

    public boolean isSaida()
    {
        // SAIDA carries 1, so SAIDA.isSaida() is true and ENTRADA.isSaida() is false.
        if (identificacao == 1)
        {
            return true;
        }
        
        return false;
    }

    public boolean isEntrada()
    {
        if (identificacao == 2)
        {
            return true;
        }
        
        return false;
    }
}
