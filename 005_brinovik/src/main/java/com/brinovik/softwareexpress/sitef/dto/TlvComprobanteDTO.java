/*
 * Immutable description of a transaction receipt for TLV use: merchant code, invoice number, date,
 * time, card type, fiscal operation type, payment methods, optional tip and cashback amounts, and
 * a JSON string. Unlike the sitef DTOs, it carries no Jackson annotations. The tip and cashback
 * are BigInteger values, where a missing amount is a null reference.
 */
package com.brinovik.softwareexpress.sitef.dto;

import java.math.BigInteger;
import java.util.List;

/**
 * Representa el TLV del comprobante de una transacción.
 */
public class TlvComprobanteDTO {

  private final Long codigoComercio;
  private final String numeroFactura;
  private final String fechaTransaccion;
  private final String horaTransaccion;
  private final String tipoTarjeta;
  private final String tipoOperacionFiscal;
  /**
   * Stored by reference. The list can hold TlvMedioPagoTarjetaDTO instances alongside plain
   * TlvMedioPagoDTO ones, because the former extends the latter.
   */
  private final List<TlvMedioPagoDTO> mediosDePago;
  private final BigInteger valorPropina;
  /**
   * Null marker the shorter constructor uses to mean no tip, so callers of getValorPropina must
   * allow for null.
   */
  private static final BigInteger SIN_PROPINA = null;
  private final BigInteger valorCashback;
  /**
   * The same null marker for cashback, so getValorCashback returns null for objects built without
   * it.
   */
  private static final BigInteger SIN_CASHBACK = null;
  private final String json;

  public TlvComprobanteDTO(Long codigoComercio,
                           String numeroFactura,
                           String fechaTransaccion,
                           String horaTransaccion,
                           String tipoTarjeta,
                           String tipoOperacionFiscal,
                           List<TlvMedioPagoDTO> mediosDePago,
                           BigInteger valorPropina,
                           BigInteger valorCashback,
                           String json) {
    this.codigoComercio = codigoComercio;
    this.numeroFactura = numeroFactura;
    this.fechaTransaccion = fechaTransaccion;
    this.horaTransaccion = horaTransaccion;
    this.tipoTarjeta = tipoTarjeta;
    this.tipoOperacionFiscal = tipoOperacionFiscal;
    this.mediosDePago = mediosDePago;
    this.valorPropina = valorPropina;
    this.valorCashback = valorCashback;
    this.json = json;
  }

  /**
   * Constructor sin propina ni cashback.
   */
  public TlvComprobanteDTO(Long codigoComercio,
                           String numeroFactura,
                           String fechaTransaccion,
                           String horaTransaccion,
                           String tipoTarjeta,
                           String tipoOperacionFiscal,
                           List<TlvMedioPagoDTO> mediosDePago,
                           String json) {
    // Delegates to the full constructor with null for both tip and cashback, so the two
    // constructors differ only in those two fields.
    this(codigoComercio, numeroFactura, fechaTransaccion, horaTransaccion, tipoTarjeta, tipoOperacionFiscal, mediosDePago,
        SIN_PROPINA, SIN_CASHBACK, json);
  }

  public Long getCodigoComercio() {
    return codigoComercio;
  }

  public String getNumeroFactura() {
    return numeroFactura;
  }

  public String getFechaTransaccion() {
    return fechaTransaccion;
  }

  public String getHoraTransaccion() {
    return horaTransaccion;
  }
  
  public String getTipoTarjeta() {
    return tipoTarjeta;
  }

  public String getTipoOperacionFiscal() {
    return tipoOperacionFiscal;
  }

  public List<TlvMedioPagoDTO> getMediosDePago() {
    return mediosDePago;
  }

  public BigInteger getValorPropina() {
    return valorPropina;
  }

  public BigInteger getValorCashback() {
    return valorCashback;
  }

  public String getJson() {
    return json;
  }
}
