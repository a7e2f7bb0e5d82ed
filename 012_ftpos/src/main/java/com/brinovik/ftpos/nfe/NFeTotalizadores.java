/*
 * Carries thirteen BigDecimal tax and amount totals for one invoice, each starting at zero and
 * changed only through its own setter. No method adds, checks or derives any value, so the note
 * total stays whatever a caller stored, even when it disagrees with the other fields. Equality and
 * hashing cover all thirteen fields and follow BigDecimal's own rules, which treat scale as
 * significant. Setters store null as given, and equals and hashCode treat a null field as a
 * distinct value.
 */
package com.brinovik.ftpos.nfe;

import java.io.Serializable;
import java.math.BigDecimal;

public class NFeTotalizadores implements Serializable
{
    /**
     * An explicit value keeps the serialization version stable across recompiles; it has to be
     * changed by hand for incompatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * One BigDecimal.ZERO instance is the start value of every field. Because BigDecimal is
     * immutable, sharing it lets no object alter another's value. Its scale is 0, which matters
     * for equals.
     */
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    
    /**
     * With these defaults, a fresh object never returns null from a getter until a setter stores
     * null.
     */
    private BigDecimal ICMSBaseDeCalculo = ZERO;
    private BigDecimal ICMSValor = ZERO;
    private BigDecimal ICMSSubTribBaseDeCalculo = ZERO;
    private BigDecimal ICMSSubTribValor = ZERO;
    private BigDecimal PIS = ZERO;
    private BigDecimal COFINS = ZERO;
    private BigDecimal IPI = ZERO;
    private BigDecimal Frete = ZERO;
    private BigDecimal Seguro = ZERO;
    private BigDecimal Desconto = ZERO;
    private BigDecimal OutrasDespesas = ZERO;
    private BigDecimal TotalDosProdutos = ZERO;
    /**
     * Not computed from the other fields; nothing in this class keeps it consistent with the
     * products total, taxes, freight or discount.
     */
    private BigDecimal TotalDaNota = ZERO;
    
    public BigDecimal getICMSBaseDeCalculo()
    {
        return ICMSBaseDeCalculo;
    }

    public void setICMSBaseDeCalculo(BigDecimal iCMSBaseDeCalculo)
    {
        // The parameter differs from the capitalised field name only in its first letter, so the
        // assignment reaches the field without needing this.
        ICMSBaseDeCalculo = iCMSBaseDeCalculo;
    }

    public BigDecimal getICMSValor()
    {
        return ICMSValor;
    }

    public void setICMSValor(BigDecimal iCMSValor)
    {
        ICMSValor = iCMSValor;
    }

    public BigDecimal getICMSSubTribBaseDeCalculo()
    {
        return ICMSSubTribBaseDeCalculo;
    }

    public void setICMSSubTribBaseDeCalculo(BigDecimal iCMSSubTribBaseDeCalculo)
    {
        ICMSSubTribBaseDeCalculo = iCMSSubTribBaseDeCalculo;
    }

    public BigDecimal getICMSSubTribValor()
    {
        return ICMSSubTribValor;
    }

    public void setICMSSubTribValor(BigDecimal iCMSSubTribValor)
    {
        ICMSSubTribValor = iCMSSubTribValor;
    }

    public BigDecimal getPIS()
    {
        return PIS;
    }

    public void setPIS(BigDecimal pIS)
    {
        PIS = pIS;
    }

    public BigDecimal getCOFINS()
    {
        return COFINS;
    }

    public void setCOFINS(BigDecimal cOFINS)
    {
        COFINS = cOFINS;
    }

    public BigDecimal getIPI()
    {
        return IPI;
    }

    public void setIPI(BigDecimal iPI)
    {
        IPI = iPI;
    }

    public BigDecimal getFrete()
    {
        return Frete;
    }

    /**
     * A value such as new BigDecimal("0.00") has scale 2. After this call, the object no longer
     * equals a fresh one whose Frete is ZERO with scale 0, and its hash may differ as well.
     */
    public void setFrete(BigDecimal frete)
    {
        Frete = frete;
    }

    public BigDecimal getSeguro()
    {
        return Seguro;
    }

    public void setSeguro(BigDecimal seguro)
    {
        Seguro = seguro;
    }

    public BigDecimal getDesconto()
    {
        return Desconto;
    }

    public void setDesconto(BigDecimal desconto)
    {
        Desconto = desconto;
    }

    public BigDecimal getOutrasDespesas()
    {
        return OutrasDespesas;
    }

    public void setOutrasDespesas(BigDecimal outrasDespesas)
    {
        OutrasDespesas = outrasDespesas;
    }

    public BigDecimal getTotalDosProdutos()
    {
        return TotalDosProdutos;
    }

    public void setTotalDosProdutos(BigDecimal totalDosProdutos)
    {
        TotalDosProdutos = totalDosProdutos;
    }

    public BigDecimal getTotalDaNota()
    {
        return TotalDaNota;
    }

    public void setTotalDaNota(BigDecimal totalDaNota)
    {
        TotalDaNota = totalDaNota;
    }

    @Override
    public int hashCode()
    {
        // Combines all thirteen fields alphabetically with the multiply-by-31 scheme, where a null
        // field adds 0. Because each term comes from BigDecimal.hashCode, amounts equal in value
        // but not in scale, such as 10.0 and 10.00, can hash apart.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((COFINS == null) ? 0 : COFINS.hashCode());
        result = prime * result + ((Desconto == null) ? 0 : Desconto.hashCode());
        result = prime * result + ((Frete == null) ? 0 : Frete.hashCode());
        result = prime * result + ((ICMSBaseDeCalculo == null) ? 0 : ICMSBaseDeCalculo.hashCode());
        result = prime * result + ((ICMSSubTribBaseDeCalculo == null) ? 0 : ICMSSubTribBaseDeCalculo.hashCode());
        result = prime * result + ((ICMSSubTribValor == null) ? 0 : ICMSSubTribValor.hashCode());
        result = prime * result + ((ICMSValor == null) ? 0 : ICMSValor.hashCode());
        result = prime * result + ((IPI == null) ? 0 : IPI.hashCode());
        result = prime * result + ((OutrasDespesas == null) ? 0 : OutrasDespesas.hashCode());
        result = prime * result + ((PIS == null) ? 0 : PIS.hashCode());
        result = prime * result + ((Seguro == null) ? 0 : Seguro.hashCode());
        result = prime * result + ((TotalDaNota == null) ? 0 : TotalDaNota.hashCode());
        result = prime * result + ((TotalDosProdutos == null) ? 0 : TotalDosProdutos.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // An exact class match is required, so a subclass never equals this class. Each field then
        // goes through BigDecimal.equals, where 2.5 and 2.50 differ, so this tests value and scale
        // rather than the numeric equality of compareTo.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NFeTotalizadores other = (NFeTotalizadores) obj;
        // Null on only one side returns false; null on both sides lets this field pass.
        if (COFINS == null)
        {
            if (other.COFINS != null)
                return false;
        }
        else if (!COFINS.equals(other.COFINS))
            return false;
        if (Desconto == null)
        {
            if (other.Desconto != null)
                return false;
        }
        else if (!Desconto.equals(other.Desconto))
            return false;
        if (Frete == null)
        {
            if (other.Frete != null)
                return false;
        }
        else if (!Frete.equals(other.Frete))
            return false;
        if (ICMSBaseDeCalculo == null)
        {
            if (other.ICMSBaseDeCalculo != null)
                return false;
        }
        else if (!ICMSBaseDeCalculo.equals(other.ICMSBaseDeCalculo))
            return false;
        if (ICMSSubTribBaseDeCalculo == null)
        {
            if (other.ICMSSubTribBaseDeCalculo != null)
                return false;
        }
        else if (!ICMSSubTribBaseDeCalculo.equals(other.ICMSSubTribBaseDeCalculo))
            return false;
        if (ICMSSubTribValor == null)
        {
            if (other.ICMSSubTribValor != null)
                return false;
        }
        else if (!ICMSSubTribValor.equals(other.ICMSSubTribValor))
            return false;
        if (ICMSValor == null)
        {
            if (other.ICMSValor != null)
                return false;
        }
        else if (!ICMSValor.equals(other.ICMSValor))
            return false;
        if (IPI == null)
        {
            if (other.IPI != null)
                return false;
        }
        else if (!IPI.equals(other.IPI))
            return false;
        if (OutrasDespesas == null)
        {
            if (other.OutrasDespesas != null)
                return false;
        }
        else if (!OutrasDespesas.equals(other.OutrasDespesas))
            return false;
        if (PIS == null)
        {
            if (other.PIS != null)
                return false;
        }
        else if (!PIS.equals(other.PIS))
            return false;
        if (Seguro == null)
        {
            if (other.Seguro != null)
                return false;
        }
        else if (!Seguro.equals(other.Seguro))
            return false;
        if (TotalDaNota == null)
        {
            if (other.TotalDaNota != null)
                return false;
        }
        else if (!TotalDaNota.equals(other.TotalDaNota))
            return false;
        if (TotalDosProdutos == null)
        {
            if (other.TotalDosProdutos != null)
                return false;
        }
        else if (!TotalDosProdutos.equals(other.TotalDosProdutos))
            return false;
        // Reached only when all thirteen fields matched in both value and scale, or were null on
        // both sides.
        return true;
    }
}
