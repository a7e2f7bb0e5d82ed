/*
 * Models an accounting account with a name, code, quick code, type code, an imputable flag, an
 * index type, an affected Nodo and a short account-type code. It fixes the string codes used for
 * tipo and the short codes used for tipoCuenta. equals compares accounts by their descriptive
 * fields, while display and audit text expose only the name. getImputable turns a missing flag
 * into FALSE.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.io.Serializable;

/**
 * Representa una cuenta contable
 *
 */
public class CuentaBase extends Basic implements Serializable
{
    private static final long serialVersionUID = 3863118199459302668L;
    
    // Tipos de Cuenta Contable
    public static final Short TC_DEFAULT_INTERCOMPANY = (short)0;
    /**
     * Codes 0, 1 and 2 are meant for the Short field tipoCuenta, but setTipoCuenta stores any
     * value without checking it against these.
     */
    public static final Short TC_CREDITO_INTERCOMPANY = (short)1;
    public static final Short TC_DEBITO_INTERCOMPANY = (short)2;

    private String nombre;

    private String codigo;

    private String codigoRapido;

    private String tipo;

    private Boolean imputable;

    private TipoIndice tipoIndice;

    private Nodo nodoAfectado;

    private Short tipoCuenta;

    // Tipos utilizados en las cuentas
    public static final String ACTIVO = "ACT";
    /**
     * String codes for the tipo field; equals compares tipo with String.equals, so the case and
     * exact letters matter.
     */
    public static final String PASIVO = "PAS";
    public static final String PATRIMONIONETO = "PAN";
    public static final String PRODUCCION = "PRO";
    public static final String ORDEN = "ORD";
    public static final String INGRESOS = "REP";
    public static final String EGRESOS = "REN";
    public static final String SUMARIA = "SUM";
    /**
     * MOVIMIENTO has the same value as ORDEN, so a tipo of "ORD" matches both constants and the
     * two cannot be told apart by value.
     */
    public static final String MOVIMIENTO = "ORD";

    public String getCodigo()
    {
        return this.codigo;
    }

    public void setCodigo(final String codigo)
    {
        this.codigo = codigo;
    }

    public String getNombre()
    {
        return this.nombre;
    }

    public void setNombre(final String nombre)
    {
        this.nombre = nombre;
    }

    public String getCodigoRapido()
    {
        return this.codigoRapido;
    }

    public void setCodigoRapido(final String codigoRapido)
    {
        this.codigoRapido = codigoRapido;
    }

    public String getTipo()
    {
        return this.tipo;
    }

    public void setTipo(final String tipo)
    {
        this.tipo = tipo;
    }

    /**
     * Replaces a null flag with FALSE and stores it, so after the first call the field stays
     * non-null until setImputable sets null again.
     */
    public Boolean getImputable()
    {
        if (this.imputable == null)
        {
            this.imputable = Boolean.FALSE;
        }
        return this.imputable;
    }

    public void setImputable(final Boolean imputable)
    {
        this.imputable = imputable;
    }

    public TipoIndice getTipoIndice()
    {
        return this.tipoIndice;
    }

    public void setTipoIndice(final TipoIndice tipoIndice)
    {
        this.tipoIndice = tipoIndice;
    }

    public Nodo getNodoAfectado()
    {
        return this.nodoAfectado;
    }

    public void setNodoAfectado(final Nodo nodoAfectado)
    {
        this.nodoAfectado = nodoAfectado;
    }

    public Short getTipoCuenta()
    {
        return tipoCuenta;
    }

    public void setTipoCuenta(Short tipoCuenta)
    {
        this.tipoCuenta = tipoCuenta;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) { return true; }
        // The inherited check runs first, and the fields below are compared only if it passes.
        // nodoAfectado and tipoCuenta take no part in the comparison.
        if (!super.equals(obj)) { return false; }
        final CuentaBase other = (CuentaBase) obj;
        if (this.codigo == null)
        {
            if (other.codigo != null) { return false; }
        }
        else if (!this.codigo.equals(other.getCodigo())) { return false; }
        if (this.codigoRapido == null)
        {
            if (other.codigoRapido != null) { return false; }
        }
        else if (!this.codigoRapido.equals(other.getCodigoRapido())) { return false; }
        // This side's field is read directly, while the other side goes through getImputable,
        // which stores FALSE in place of null. So null here and FALSE there compare unequal, while
        // FALSE here and null there compare equal and set the other's flag to FALSE.
        if (this.imputable == null)
        {
            if (other.imputable != null) { return false; }
        }
        else if (!this.imputable.equals(other.getImputable())) { return false; }
        if (this.nombre == null)
        {
            if (other.nombre != null) { return false; }
        }
        else if (!this.nombre.equals(other.getNombre())) { return false; }
        if (this.tipo == null)
        {
            if (other.tipo != null) { return false; }
        }
        else if (!this.tipo.equals(other.getTipo())) { return false; }
        if (this.tipoIndice == null)
        {
            if (other.tipoIndice != null) { return false; }
        }
        else if (!this.tipoIndice.equals(other.getTipoIndice())) { return false; }
        return true;
    }

    @Override
    public String valorParaAuditar()
    {
        // Only the name goes into the audit text, as "nombre=..."; with no name, the empty string
        // is passed on.
        String toString = new String();
        if (this.nombre != null)
        {
            toString = new StringBuilder(String.valueOf(toString)).append("nombre=").append(this.nombre).toString();
        }
        return formatearValorParaAuditar(toString);
    }
    
    @Override
    public String toString()
    {
    	// Returns the name alone, which may be null. MovimientoBase and MovimientoModelo print an
    	// account through this method when they concatenate it in their own toString.
    	return getNombre();
    }
}
