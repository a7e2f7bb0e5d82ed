/*
 * One payment method of a receipt: an amount as BigInteger, a payment type and a payment id, all
 * set once in the constructor. Card payments add their extra data by extending this class.
 */
package com.brinovik.softwareexpress.sitef.dto;

import java.math.BigInteger;

/**
 * Representa el TLV para los medios de pago
 * de una transacción.
 */
public class TlvMedioPagoDTO {

    private final BigInteger valorPago;
    private final String tipoDePago;
    private final String idPago;

    public TlvMedioPagoDTO(BigInteger valorPago, String tipoDePago,
                           String idPago) {
        this.valorPago = valorPago;
        this.tipoDePago = tipoDePago;
        this.idPago = idPago;
    }

    public BigInteger getValorPago() {
        return valorPago;
    }

    public String getTipoDePago() {
        return tipoDePago;
    }

    public String getIdPago() {
        return idPago;
    }
}
