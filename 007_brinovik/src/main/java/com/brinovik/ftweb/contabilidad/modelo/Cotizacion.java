/*
 * Stores an exchange rate, as a Double, for a Moneda, valid from fechaDesde to fechaHasta, and
 * builds its audit text. valorParaAuditar concatenates the set fields in the order moneda, cotiza,
 * fechaDesde, fechaHasta, separated by ", ", and hands the result to the inherited
 * formatearValorParaAuditar.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.seguridadHiber.util.Util;

import java.io.Serializable;
import java.util.Calendar;

import org.hibernate.Hibernate;

public class Cotizacion extends Basic implements Serializable
{
    private static final long serialVersionUID = -5829442209905199810L;

    private Moneda moneda;
    private Calendar fechaDesde;
    private Calendar fechaHasta;
    private Double cotiza;
    
    public Double getCotiza()
    {
        return this.cotiza;
    }

    public void setCotiza(final Double cotiza)
    {
        this.cotiza = cotiza;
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

    public Moneda getMoneda()
    {
        return this.moneda;
    }

    public void setMoneda(final Moneda moneda)
    {
        this.moneda = moneda;
    }

    @Override
    public String valorParaAuditar()
    {
        String toString = new String();
        // Hibernate.isInitialized is checked before the null and name checks, so an unloaded
        // Moneda proxy is left out instead of being loaded just to read its name.
        if (Hibernate.isInitialized(this.getMoneda()) && this.getMoneda() != null && this.getMoneda().getNombre() != null)
        {
            toString = new StringBuilder(String.valueOf(toString)).append("moneda=").append(this.getMoneda().getNombre()).toString();
        }
        if (this.cotiza != null)
        {
            // A separator is added only when something has already been written. With no moneda
            // and cotiza 1.5, the text starts "cotiza=1.5" with no leading comma.
            toString = new StringBuilder(String.valueOf(toString)).append((toString.equals("") ? "" : ", ")).toString();
            toString = new StringBuilder(String.valueOf(toString)).append("cotiza=").append(this.cotiza.toString()).toString();
        }
        if (this.fechaDesde != null)
        {
            toString = new StringBuilder(String.valueOf(toString)).append((toString.equals("") ? "" : ", ")).toString();
            // Dates go through Util.formatDate here, unlike the reconciliation text, which appends
            // Calendar's own toString.
            toString = new StringBuilder(String.valueOf(toString)).append("fechaDesde=").append(Util.formatDate(this.fechaDesde, true)).toString();
        }
        if (this.fechaHasta != null)
        {
            toString = new StringBuilder(String.valueOf(toString)).append((toString.equals("") ? "" : ", ")).toString();
            toString = new StringBuilder(String.valueOf(toString)).append("fechaHasta=").append(Util.formatDate(this.fechaHasta, true)).toString();
        }
        return formatearValorParaAuditar(toString);
    }
    
}
