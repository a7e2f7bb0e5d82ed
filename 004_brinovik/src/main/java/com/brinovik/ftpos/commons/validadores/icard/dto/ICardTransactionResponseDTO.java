package com.brinovik.ftpos.commons.validadores.icard.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * Clase base para las respuestas de ICard de operaciones de compra y
 * devoluciones.
 * Extiende de {@link ICardBaseResponseDTO}
 */
public abstract class ICardTransactionResponseDTO extends ICardBaseResponseDTO {

  /**
   * Single value, separate from autorizadores on the base class, which is its own field and JSON
   * key.
   */
  @Getter
  @Setter
  private String autorizador;

  @Getter
  @Setter
  private String codigoCajero;
  /**
   * Read from codigo_tarjeta. Several keys here use snake_case and must match the validador's
   * names exactly. Unknown keys are ignored, so a mismatch leaves the field null instead of
   * failing.
   */
  @Getter
  @Setter
  @JsonProperty(value = "codigo_tarjeta")
  private String codigoTarjeta;
  @Getter
  @Setter
  private String codigoRespuesta;
  @Getter
  @Setter
  private String codigoAutorizacion;
  /**
   * Descripción del plan
   */
  @JsonProperty(value = "descripcion_plan")
  @Getter
  @Setter
  private String descripcionPlan;
  @Getter
  @Setter
  private String fecha;
  /**
   * Glosa que le llega desde el validador
   */
  @Getter
  @Setter
  private String glosaRta;
  @Getter
  @Setter
  private String hora;
  /**
   * Monto original de la transacción
   */
  @Getter
  @Setter
  @JsonProperty(value = "monto_original")
  private String montoOriginal;
  @Getter
  @Setter
  private String nroCupon;
  @Getter
  @Setter
  private String nroComercio;
  @Getter
  @Setter
  private String nroCuotas;
  @Getter
  @Setter
  private String nroDeTarjeta;
  @Getter
  @Setter
  private String nroLote;
  @Getter
  @Setter
  private String nroTerminal;
  @Getter
  @Setter
  private String numeroUnico;
  /**
   * Variable que guarda la ruta donde se encuentra la imagen del cupón
   */
  @Getter
  @Setter
  private String pathCupon;
  @Getter
  @Setter
  private String tarjeta;
  @Getter
  @Setter
  private String tasaAplicada;
  /**
   * Tipo de aprobación
   */
  @Getter
  @Setter
  private String tipoDeAprobacion;
  /**
   * Tipo de ingreso
   */
  @Getter
  @Setter
  private String tipoDeIngreso;
  @Getter
  @Setter
  private String tipoTarjeta;
  @Getter
  @Setter
  private String tipoIdentificador;
  @Getter
  @Setter
  private String trackI;
  @Getter
  @Setter
  private String trackII;
  /**
   * An Integer here, while the transaction request sends tipoBilletera as a String.
   */
  @Getter
  @Setter
  private Integer tipoBilletera;
  @Getter
  @Setter
  private String vencimiento;
  @Getter
  @Setter
  @JsonProperty(value = "version_soft")
  private String versionSoft;
  @Getter
  @Setter
  @JsonProperty(value = "voucher_comercio")
  private String voucherComercio;
  @Getter
  @Setter
  @JsonProperty(value = "voucher_cliente")
  private String voucherCliente;

  /**
   * Writes the error into codigoRespuesta and glosaRta, the same fields that carry the validador's
   * own result, so callers read both cases the same way. Other fields keep their values.
   */
  public void setError(String retCode, String retMsg) {
    setCodigoRespuesta(retCode);
    setGlosaRta(retMsg);
  }

}
