/*
 * Represents one header line keyed by a type number and a complement number, each kept as a
 * three-digit zero-padded string, with an optional value. equals and hashCode use only the two
 * keys, and compareTo orders by their numeric values. This lets a TreeSet hold at most one value
 * per key pair and lets key-only instances act as lookup probes.
 */
package com.brinovik.ftpos.plugin.tef.sitef.modelo;

import java.io.Serializable;

public class HeaderSiTEF implements Comparable<HeaderSiTEF> , Serializable {
	private static final long serialVersionUID = 1L;
	private final String tipoInformacao;
    private final String informacaoComplementar;
    private final String valor;
    
	private HeaderSiTEF(final String tipoInformacao, final String informacaoComplementar, final String valor) {
    	this.tipoInformacao = tipoInformacao;
    	this.informacaoComplementar = informacaoComplementar;
    	this.valor = valor;
    }
    public HeaderSiTEF(final int tipoInformacao, final int informacaoComplementar, final String valor) {
    	// %03d pads to at least three digits: (1, 20) gives "001" and "020". 1234 stays "1234".
    	this(String.format("%1$03d", tipoInformacao), String.format("%1$03d", informacaoComplementar), valor);
    }
    public HeaderSiTEF(final int tipoInformacao, final int informacaoComplementar) {
    	this(tipoInformacao, informacaoComplementar, null);
    }
    
    @Override
    public String toString() {
    	// A header built without a value prints as "001-020 = null".
    	return String.format("%1$s-%2$s = %3$s", this.tipoInformacao, this.informacaoComplementar, getValor());
    }
    
    @Override
    public int hashCode() {
        // Leaves valor out so that it agrees with equals.
        return this.tipoInformacao.hashCode() + this.informacaoComplementar.hashCode();
    }
    
    public boolean equals(Object obj) {
                    
        if (!(obj instanceof HeaderSiTEF)) {
            return false;
        } 
        
        HeaderSiTEF toCompare = (HeaderSiTEF) obj;
        
        if (this.informacaoComplementar.equals(toCompare.informacaoComplementar)
        		&& this.tipoInformacao.equals(toCompare.tipoInformacao)) {
            return true;
        } else {
            return false;
        }

    }

    public Integer getTipoInformacao() {
        return Integer.valueOf(this.tipoInformacao);
    }

    public Integer getInformacaoComplementar() {
        return Integer.valueOf(this.informacaoComplementar);
    }

    public String getValor() {
        return this.valor;
    }

    public int compareTo(HeaderSiTEF toCompare) {
        // Compares parsed numbers, not the padded strings, so type 2 comes before type 10.
        if (this.getTipoInformacao().compareTo(toCompare.getTipoInformacao()) != 0) {
            return this.getTipoInformacao().compareTo(toCompare.getTipoInformacao());
        } else {
            return this.getInformacaoComplementar().compareTo(toCompare.getInformacaoComplementar());
        }
    }
    
}
