/*
 * Card payment method that adds card abbreviation, last four and first six digits, installment
 * count, entry device, host and host authorization code. These sit on top of the amount, type and
 * id held by TlvMedioPagoDTO.
 */
package com.brinovik.softwareexpress.sitef.dto;

import java.math.BigInteger;

/**
 * Representa el TLV para los medios de pago con
 * tarjeta de una transacción.
 */
public class TlvMedioPagoTarjetaDTO extends TlvMedioPagoDTO {

    private final String abreviaturaTarjeta;
    private final String ult4DigTarjeta;
    /**
     * Count, entry device and host are primitive ints, so they can never be null and the caller
     * must always supply a number.
     */
    private final int cantidadCuotas;
    private final int dispositivoEntrada;
    private final int host;
    private final String primeros6DigTarjeta;
    private final BigInteger codAutHost;

    public TlvMedioPagoTarjetaDTO(BigInteger valorPago, String tipoDePago, String idPago,
                                  String abreviaturaTarjeta, String ult4DigTarjeta,
                                  int cantidadCuotas, int dispositivoEntrada, int host,
                                  String primeros6DigTarjeta, BigInteger codAutHost) {
        // The shared amount, type and id go to the superclass first, as Java requires before the
        // subclass fields are assigned.
        super(valorPago, tipoDePago, idPago);
        this.abreviaturaTarjeta = abreviaturaTarjeta;
        this.ult4DigTarjeta = ult4DigTarjeta;
        this.cantidadCuotas = cantidadCuotas;
        this.dispositivoEntrada = dispositivoEntrada;
        this.host = host;
        this.primeros6DigTarjeta = primeros6DigTarjeta;
        this.codAutHost = codAutHost;
    }

    public String getAbreviaturaTarjeta() {
        return abreviaturaTarjeta;
    }

    public String getUlt4DigTarjeta() {
        return ult4DigTarjeta;
    }

    public int getCantidadCuotas() {
        return cantidadCuotas;
    }

    public int getDispositivoEntrada() {
        return dispositivoEntrada;
    }

    public int getHost() {
        return host;
    }

    public String getPrimeros6DigTarjeta() {
        return primeros6DigTarjeta;
    }

    public BigInteger getCodAutHost() {
        return codAutHost;
    }
}
