/*
 * Describes one line of an entry template (AsientoModeloBase): the account, the debit side, a
 * percentage, a SubTipoValorCpto or SubTipoValorBase, and a comodin flag. The getters supply
 * defaults. debita reads FALSE without storing it, porcentaje becomes BigDecimalUtils.BD_100 and
 * is stored, and subTipoValor is taken from the concept's subtype on first access. Equality is by
 * reference only.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;

import java.io.Serializable;
import java.math.BigDecimal;

public class MovimientoModelo extends Basic implements Serializable
{
    private static final long serialVersionUID = 2568484441582100511L;

    private Boolean debita;

    private BigDecimal porcentaje;

    private CuentaBase cuenta;

    private AsientoModeloBase asientoModelo;

    private SubTipoValorCpto subTipoValorCpto;
    
    private SubTipoValorBase subTipoValor;
    
    private Boolean comodin;

    public CuentaBase getCuenta()
    {
        return this.cuenta;
    }

    public void setCuenta(final CuentaBase cuenta)
    {
        this.cuenta = cuenta;
    }

    public AsientoModeloBase getAsientoModelo()
    {
        return this.asientoModelo;
    }

    public void setAsientoModelo(final AsientoModeloBase asientoModelo)
    {
        // The reference check only skips re-assigning the same object; the field ends up the same
        // either way.
        if (this.asientoModelo != asientoModelo)
        {
            this.asientoModelo = asientoModelo;
        }
    }

    public Boolean getDebita()
    {
        // Returns FALSE for a null flag without storing it, so the field stays null and toString
        // still prints "debita=null".
        if (this.debita == null) { return Boolean.FALSE; }
        return this.debita;
    }

    public void setDebita(final Boolean debita)
    {
        this.debita = debita;
    }

    public SubTipoValorCpto getSubTipoValorCpto()
    {
        return this.subTipoValorCpto;
    }

    public void setSubTipoValorCpto(final SubTipoValorCpto subTipoValorCpto)
    {
        this.subTipoValorCpto = subTipoValorCpto;
    }

    public BigDecimal getPorcentaje()
    {
        if (this.porcentaje == null)
        {
            // A missing percentage becomes BD_100 and is stored, so later reads return that same
            // object.
            this.porcentaje = BigDecimalUtils.BD_100;
        }
        return this.porcentaje;
    }

    public void setPorcentaje(final BigDecimal porcentaje)
    {
        this.porcentaje = porcentaje;
    }

    public String getEsDebita()
    {
        if (this.getDebita() == null)
        {
            this.setDebita(Boolean.FALSE);
        }
        if (this.getDebita())
        {
            return "Si";
        }
        return "No";
    }

    public SubTipoValorBase getSubTipoValor()
    {
    	// Derives the subtype from the concept only while the field is null. Once filled, it is
    	// kept even if setSubTipoValorCpto later sets a different concept.
    	if (this.subTipoValor == null && getSubTipoValorCpto() != null)
    	{
    		this.subTipoValor = getSubTipoValorCpto().getSubTipoValor();
    	}
        return this.subTipoValor;
    }

    public void setSubTipoValor(final SubTipoValorBase subTipoValor)
    {
        this.subTipoValor = subTipoValor;
    }

	public Boolean getComodin() {
		return this.comodin;
	}

	public void setComodin(final Boolean comodin) {
		this.comodin = comodin;
	}
    
    @Override
    public boolean equals(Object obj) {
    	// Two templates are equal only when they are the same object, so two separate instances
    	// with identical fields compare unequal.
    	if (this == obj)
    	{
    		return true;
    	}
    	return false;
    }

    @Override
    public String toString()
    {
        // Reads subTipoValor directly, so before getSubTipoValor has run it can print "null" even
        // when a concept is set.
        return this.cuenta + ", debita=" + this.debita + " (" + this.subTipoValor + "-" + this.subTipoValorCpto + ")";
    }
    
    @Override
    public int hashCode() 
    {
    	return super.hashCode();
    }

    @Override
    public String valorParaAuditar()
    {
        return formatearValorParaAuditar(this.toString());
    }
}
