/*
 * Holds one ARBA reconciliation record as plain data: taxpayer CUIT, date, branch and issue
 * numbers, amount, voucher type and letter, bank account CBU, currency and account type, plus the
 * source file, its encoding and links to a ValorBase and a ValorConcepto. Besides the getters and
 * setters, it derives display text: getTipoConciliacion turns the numeric tipo into a label, and
 * getSucursalEmision joins the branch and issue numbers. toString builds a bracketed list of the
 * fields that are set. valorParaAuditar reuses that text, with the class name and brackets
 * removed, as the audit value it passes to the inherited formatearValorParaAuditar.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;

/**
 * Representa una conciliacion de ARBA.
 */
public class ConciliacionArba extends Basic
{
    private static final long serialVersionUID = -9222767419553659323L;

    /**
     * Tipo.
     */
    private int tipo;

    /**
     * Identificador del contribuyente.
     */
    private String cuit;

    /**
     * Fecha del dato a conciliar.
     */
    private Calendar fecha;

    /**
     * Numero de sucursal.
     */
    private Long numeroSucursal;

    /**
     * Numero de emision.
     */
    private Long numeroEmision;

    /**
     * Importe.
     */
    private BigDecimal importe;

    /**
     * Tipo de comprobante.
     */
    private String tipoComprobante;

    /**
     * Letra de comprobante.
     */
    private String letraComprobante;

    /**
     * CBU de la cuenta bancaria.
     */
    private BigInteger cbuCuenta;

    /**
     * Tipo de moneda.
     */
    private int tipoMoneda;

    /**
     * Tipo de cuenta.
     */
    private int tipoCuenta;

    /**
     * Archivo.
     */
    private String archivo;

    /**
     * Codificacion.
     */
    private String codificacion;

    /**
     * Valor.
     */
    private ValorBase valor;

    /**
     * Valor concepto.
     */
    private ValorConcepto valorConcepto;

    @Override
    public Long getId()
    {
        return super.getId();
    }

    /**
     * @return el identificador del contribuyente
     */
    public String getCuit()
    {
        return this.cuit;
    }

    /**
     * @param cuit
     *            a aplicar
     */
    public void setCuit(final String cuit)
    {
        this.cuit = cuit;
    }

    /**
     * @return la fecha
     */
    public Calendar getFecha()
    {
        return this.fecha;
    }

    /**
     * @param fecha
     *            a aplicar
     */
    public void setFecha(final Calendar fecha)
    {
        this.fecha = fecha;
    }

    /**
     * @return el numero de sucursal
     */
    public Long getNumeroSucursal()
    {
        return this.numeroSucursal;
    }

    /**
     * @param numeroSucursal
     *            a aplicar
     */
    public void setNumeroSucursal(final Long numeroSucursal)
    {
        this.numeroSucursal = numeroSucursal;
    }

    /**
     * @return el numero de emision
     */
    public Long getNumeroEmision()
    {
        return this.numeroEmision;
    }

    /**
     * @param numeroEmision
     *            a aplicar
     */
    public void setNumeroEmision(final Long numeroEmision)
    {
        this.numeroEmision = numeroEmision;
    }

    /**
     * @return el importe
     */
    public BigDecimal getImporte()
    {
        return this.importe;
    }

    /**
     * @param importe
     *            a aplicar
     */
    public void setImporte(final BigDecimal importe)
    {
        this.importe = importe;
    }

    /**
     * @return el tipo de comprobante
     */
    public String getTipoComprobante()
    {
        return this.tipoComprobante;
    }

    /**
     * @param tipoComprobante
     *            a aplicar
     */
    public void setTipoComprobante(final String tipoComprobante)
    {
        this.tipoComprobante = tipoComprobante;
    }

    /**
     * @return la letra del comprobante
     */
    public String getLetraComprobante()
    {
        return this.letraComprobante;
    }

    /**
     * @param letraComprobante
     *            a aplicar
     */
    public void setLetraComprobante(final String letraComprobante)
    {
        this.letraComprobante = letraComprobante;
    }

    /**
     * @return el CBU de la cuenta
     */
    public BigInteger getCbuCuenta()
    {
        return this.cbuCuenta;
    }

    /**
     * @param cbuCuenta
     *            a aplicar
     */
    public void setCbuCuenta(final BigInteger cbuCuenta)
    {
        this.cbuCuenta = cbuCuenta;
    }

    /**
     * @return el tipo de moneda
     */
    public int getTipoMoneda()
    {
        return this.tipoMoneda;
    }

    /**
     * @param tipoMoneda
     *            a aplicar
     */
    public void setTipoMoneda(final int tipoMoneda)
    {
        this.tipoMoneda = tipoMoneda;
    }

    /**
     * @return el tipo de cuenta
     */
    public int getTipoCuenta()
    {
        return this.tipoCuenta;
    }

    /**
     * @param tipoCuenta
     *            a aplicar
     */
    public void setTipoCuenta(final int tipoCuenta)
    {
        this.tipoCuenta = tipoCuenta;
    }

    /**
     * @return toString
     */
    @Override
    public String toString()
    {
        // Fields are appended in a fixed order, each only when set, and each entry ends with ", ".
        // tipo, archivo, codificacion, valor and valorConcepto are never included, so they never
        // reach the audit text either.
        final StringBuilder builder = new StringBuilder();
        builder.append("ConciliacionArba [");
        if (this.cuit != null)
        {
            builder.append("cuit=").append(this.cuit).append(", ");
        }
        if (this.fecha != null)
        {
            // The Calendar is appended through its own toString rather than as a formatted date,
            // so the text carries Calendar's full field dump, which itself contains square
            // brackets.
            builder.append("fecha=").append(this.fecha).append(", ");
        }
        if (this.numeroSucursal != null)
        {
            builder.append("numeroSucursal=").append(this.numeroSucursal).append(", ");
        }
        if (this.numeroEmision != null)
        {
            builder.append("numeroEmision=").append(this.numeroEmision).append(", ");
        }
        if (this.importe != null)
        {
            builder.append("importe=").append(this.importe).append(", ");
        }
        if (this.tipoComprobante != null)
        {
            builder.append("tipoComprobante=").append(this.tipoComprobante).append(", ");
        }
        if (this.letraComprobante != null)
        {
            builder.append("letraComprobante=").append(this.letraComprobante).append(", ");
        }
        if (this.cbuCuenta != null)
        {
            builder.append("cbuCuenta=").append(this.cbuCuenta).append(", ");
        }
        // Both int codes default to 0, so only values above zero count as set; a negative code is
        // left out, the same as 0.
        if (this.tipoMoneda > 0)
        {
            builder.append("tipoMoneda=").append(this.tipoMoneda).append(", ");
        }
        if (this.tipoCuenta > 0)
        {
            builder.append("tipoCuenta=").append(this.tipoCuenta).append(", ");
        }
        // The separator after the last entry stays in place. A record with only cuit 20 set gives
        // "ConciliacionArba [cuit=20, ]", and one with nothing set gives "ConciliacionArba []".
        builder.append("]");
        return builder.toString();
    }

    @Override
    public String valorParaAuditar()
    {
        final String toString = this.toString();
        // Takes the text between the first "[" and the last "]". Using the last one keeps any
        // brackets inside the appended Calendar text intact. For "ConciliacionArba [cuit=20, ]"
        // the result is "cuit=20, ". This depends on the toString format above, so changing its
        // prefix or brackets changes the audit value.
        return formatearValorParaAuditar(toString.substring(toString.indexOf("[") + 1, toString.lastIndexOf("]")));
    }

    /**
     * @return el archivo
     */
    public String getArchivo()
    {
        return this.archivo;
    }

    /**
     * @param archivo
     *            a aplicar
     */
    public void setArchivo(final String archivo)
    {
        this.archivo = archivo;
    }

    /**
     * @return la codificacion
     */
    public String getCodificacion()
    {
        return this.codificacion;
    }

    /**
     * @param codificacion
     *            a aplicar
     */
    public void setCodificacion(final String codificacion)
    {
        this.codificacion = codificacion;
    }

    /**
     * tipo is a plain int code with no range check, and getTipoConciliacion is the only method in
     * this class that interprets it.
     */
    public int getTipo()
    {
        return this.tipo;
    }

    /**
     * Maps tipo 1, 2 and 3 to "Percepciones", "Retenciones" and "Bancarias". Any other value,
     * including the default 0, gives a single space rather than null or an empty string.
     */
    public String getTipoConciliacion()
    {
        if (this.tipo == 1)
        {
            return "Percepciones";
        }
        if (this.tipo == 2)
        {
            return "Retenciones";
        }
        if (this.tipo == 3)
        {
            return "Bancarias";
        }
        return " ";
    }

    public void setTipoConciliacion()
    {
    }

    public void setTipo(final int tipo)
    {
        this.tipo = tipo;
    }

    public ValorBase getValor()
    {
        return this.valor;
    }

    public void setValor(final ValorBase valor)
    {
        this.valor = valor;
    }

    public ValorConcepto getValorConcepto()
    {
        return this.valorConcepto;
    }

    public void setValorConcepto(final ValorConcepto valorConcepto)
    {
        this.valorConcepto = valorConcepto;
    }

    /**
     * Joins the branch and issue numbers with a hyphen and no zero padding, so sucursal 3 and
     * emision 1542 give "3-1542". If either number is null, the result is a single space.
     */
    public String getSucursalEmision()
    {
        String res = " ";
        if (this.numeroSucursal != null && this.numeroEmision != null)
        {
            final String sucursal = this.numeroSucursal.toString();
            final String emision = this.numeroEmision.toString();
            res = new StringBuilder(String.valueOf(sucursal)).append("-").append(emision).toString();
        }
        return res;
    }

    public void setSucursalEmision(final String sucursalEmision)
    {
    }
}
