/*
 * Models an accounting fiscal year: a name, denomination, remark, date range, order, a closed
 * flag, an entry number and two sets of PeriodoBase, one general and one for IVA. Both sets start
 * empty, so a new instance can take periods before any setter runs; the setters replace the whole
 * set. getCerrado treats a missing flag as FALSE, and both toString and valorParaAuditar show only
 * the name.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Representa un ejercicio contable que contiene periodos
 * 
 */
public class EjercicioBase extends Basic
{
    private static final long serialVersionUID = 1597575636825885405L;

    private String nombre;

    private String denominacion;

    private String observacion;

    private Calendar fechaDesde;

    private Calendar fechaHasta;

    private Long orden;

    private Boolean cerrado;
    
    private Long numeroAsiento;

    /**
     * Created as an empty HashSet, so getPeriodos on a fresh object returns a set ready for add.
     * setPeriodos assigns the caller's set reference instead, which may be null.
     */
    private Set<PeriodoBase> periodos = new HashSet<PeriodoBase>();
    
    private Set<PeriodoBase> periodosIva = new HashSet<PeriodoBase>();    

    public String getDenominacion()
    {
        return this.denominacion;
    }

    public void setDenominacion(final String denominacion)
    {
        this.denominacion = denominacion;
    }

    public Calendar getFechaDesde()
    {
        return this.fechaDesde;
    }

    public void setFechaDesde(final Calendar fechaDesde)
    {
        this.fechaDesde = fechaDesde;
    }

    public Calendar getFechaHasta()
    {
        return this.fechaHasta;
    }

    public void setFechaHasta(final Calendar fechaHasta)
    {
        this.fechaHasta = fechaHasta;
    }

    public String getNombre()
    {
        return this.nombre;
    }

    public void setNombre(final String nombre)
    {
        this.nombre = nombre;
    }

    public String getObservacion()
    {
        return this.observacion;
    }

    public void setObservacion(final String observacion)
    {
        this.observacion = observacion;
    }

    public Long getOrden()
    {
        return this.orden;
    }

    public void setOrden(final Long orden)
    {
        this.orden = orden;
    }

    public Set<PeriodoBase> getPeriodos()
    {
        return this.periodos;
    }

    public void setPeriodos(final Set<PeriodoBase> periodos)
    {
        this.periodos = periodos;
    }
    
    /**
     * Stores FALSE into a null flag on first read, so callers always get a non-null Boolean.
     */
    public Boolean getCerrado()
    {
        if (this.cerrado == null)
        {
            this.cerrado = Boolean.FALSE;
        }
        return this.cerrado;
    }
    
    public void setCerrado(final Boolean cerrado)
    {
        this.cerrado = cerrado;
    }

    public Set<PeriodoBase> getPeriodosIva() {
		return this.periodosIva;
	}

	public void setPeriodosIva(final Set<PeriodoBase> periodosIva) {
		this.periodosIva = periodosIva;
	}

    public Long getNumeroAsiento() {
		return this.numeroAsiento;
	}

	public void setNumeroAsiento(final Long numeroAsiento) {
		this.numeroAsiento = numeroAsiento;
	}

    @Override
    public String toString()
    {
        return this.getNombre();
    }

    @Override
    public String valorParaAuditar()
    {
        // The audit text holds only "nombre=...", or the empty string when no name is set; dates,
        // flags and periods are not audited.
        String toString = new String();
        if (this.nombre != null)
        {
            toString = new StringBuilder(String.valueOf(toString)).append("nombre=").append(this.nombre).toString();
        }
        return formatearValorParaAuditar(toString);
    }
}
