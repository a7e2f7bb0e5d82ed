/*
 * Represents one debit or credit line of an accounting entry: an amount, a debit flag, a name, the
 * owning AsientoBase and the CuentaBase it posts to. getMonto rounds the stored amount to two
 * decimals and getDebita fills in FALSE, and both write the result back into the field. equals
 * compares entry, account, amount and flag, while the hash code is constant. toString also
 * supplies the audit text.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.app.manager.Basic;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Representa un movimiento (registracion) en el asiento de contabilidad
 *
 */
public class MovimientoBase extends Basic implements Serializable
{
    private static final long serialVersionUID = -6486873470060229327L;

    private BigDecimal monto;

    private Boolean debita;

    private String nombre;

    private AsientoBase asiento;

    private CuentaBase cuenta;

    public AsientoBase getAsiento()
    {
        return this.asiento;
    }

    public void setAsiento(final AsientoBase asiento)
    {
        this.asiento = asiento;
    }

    public CuentaBase getCuenta()
    {
        return this.cuenta;
    }

    public void setCuenta(final CuentaBase cuenta)
    {
        this.cuenta = cuenta;
    }

    public Boolean getDebita()
    {
        if (this.debita == null)
        {
            this.debita = Boolean.FALSE;
        }
        return this.debita;
    }

    public void setDebita(final Boolean debita)
    {
        this.debita = debita;
    }

    public BigDecimal getMonto()
    {
        if (this.monto != null)
        {
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 10.125 becomes 10.13 and 10.124
            // becomes 10.12. The rounded value replaces the field, so equals compares the rounded
            // amount only once this getter has run.
            this.monto = this.monto.setScale(2, 4);
        }
        return this.monto;
    }

    public void setMonto(final BigDecimal monto)
    {
        this.monto = monto;
    }

    public String getNombre()
    {
        return this.nombre;
    }

    public void setNombre(final String nombre)
    {
        this.nombre = nombre;
    }

    public String getVacio()
    {
        return "";
    }

    public String getEsDebita()
    {
        // Goes through getDebita, so a null flag reads "No" and is stored as FALSE.
        if (this.getDebita()) { return "Si"; }
        return "No";
    }

    @Override
    public int hashCode()
    {
        // Hash fijo, igual para todas las instancias
        return 10;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) { return true; }
        // Because of instanceof, a subclass instance can compare equal to a MovimientoBase with
        // the same fields; the name is not compared.
        if (!(obj instanceof MovimientoBase)) { return false; }
        final MovimientoBase other = (MovimientoBase) obj;
        if (this.asiento == null)
        {
            if (other.asiento != null) { return false; }
        }
        else if (!this.asiento.equals(other.asiento)) { return false; }
        if (this.cuenta == null)
        {
            if (other.cuenta != null) { return false; }
        }
        else if (!this.cuenta.equals(other.cuenta)) { return false; }
        // Fields are read directly, not through getMonto or getDebita, so a null debita is not
        // treated as FALSE here and the amount is compared unrounded unless getMonto has already
        // run.
        if (this.monto == null)
        {
            if (other.monto != null) { return false; }
        }
        else if (!BigDecimalUtils.equals(this.monto, other.monto)) { return false; }
        if (this.debita == null)
        {
            if (other.debita != null) { return false; }
        }
        else if (!this.debita.equals(other.debita)) { return false; }
        return true;
    }

    @Override
    public String toString()
    {
        // Prints the account through CuentaBase.toString, that is its name, for example "Caja
        // d=true 100.00". A missing account or flag prints as "null".
        return this.cuenta + " d=" + this.debita + " " + this.monto;
    }

    @Override
    public String valorParaAuditar()
    {
        return formatearValorParaAuditar(this.toString());
    }

}
