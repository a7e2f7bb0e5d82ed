/*
 * Records the value of a TipoIndice for one PeriodoBase, stored as a Double. valorParaAuditar
 * writes tipoIndice, valor and periodo in that order, joined by ", ", and passes the text to
 * formatearValorParaAuditar.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import org.hibernate.Hibernate;

public class Indice extends Basic
{
    private static final long serialVersionUID = 1799139264972348175L;

    private PeriodoBase periodo;

    private TipoIndice tipoIndice;

    private Double valor;

    public PeriodoBase getPeriodo()
    {
        return this.periodo;
    }

    public void setPeriodo(final PeriodoBase periodo)
    {
        this.periodo = periodo;
    }

    public TipoIndice getTipoIndice()
    {
        return this.tipoIndice;
    }

    public void setTipoIndice(final TipoIndice tipoIndice)
    {
        this.tipoIndice = tipoIndice;
    }

    public Double getValor()
    {
        return this.valor;
    }

    public void setValor(final Double valor)
    {
        this.valor = valor;
    }

    @Override
    public String valorParaAuditar()
    {
        String toString = new String();
        // Hibernate.isInitialized is checked first, so an unloaded TipoIndice or PeriodoBase proxy
        // is left out of the text instead of being loaded just for auditing.
        if (Hibernate.isInitialized(this.getTipoIndice()) && this.getTipoIndice() != null && this.getTipoIndice().getNombre() != null)
        {
            toString = new StringBuilder(String.valueOf(toString)).append("tipoIndice=").append(this.getTipoIndice().getNombre()).toString();
        }
        if (this.valor != null)
        {
            toString = new StringBuilder(String.valueOf(toString)).append((toString.equals("") ? "" : ", ")).toString();
            toString = new StringBuilder(String.valueOf(toString)).append("valor=").append(this.valor.toString()).toString();
        }
        if (Hibernate.isInitialized(this.getPeriodo()) && this.getPeriodo() != null)
        {
            toString = new StringBuilder(String.valueOf(toString)).append((toString.equals("") ? "" : ", ")).toString();
            // The period is written with its own toString, and a separator is added only when
            // earlier text exists, so an index with only valor 2.5 gives "valor=2.5".
            toString = new StringBuilder(String.valueOf(toString)).append("periodo=").append(this.getPeriodo().toString()).toString();
        }
        return formatearValorParaAuditar(toString);
    }

}
