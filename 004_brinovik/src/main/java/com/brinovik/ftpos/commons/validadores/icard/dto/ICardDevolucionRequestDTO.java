package com.brinovik.ftpos.commons.validadores.icard.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * DTO que representa la request para enviar una devolución al validador ICard.
 * Extiende de {@link ICardTransactionRequestDTO}
 */
public class ICardDevolucionRequestDTO extends ICardTransactionRequestDTO {

  /**
   * Código de caja original.
   */
  @Getter
  @Setter
  private String cajaOriginal;

  /**
   * Número único de la transacción que se quiere devolver.
   */
  @Getter
  @Setter
  private String nroUnicoOriginal;

  /**
   * Código del tipo de tarjeta.
   */
  @Getter
  @Setter
  @JsonProperty(value = "codigo_tarjeta")
  private String codigoTarjeta;

  /**
   * Monto de promo.
   */
  @Getter
  @Setter
  @JsonProperty(value = "monto_promo")
  private Integer montoPromo;

  /**
   * Fecha de la transacción original.
   */
  @Getter
  @Setter
  private String fechaOriginal;

  /**
   * Hora de la transacción original.
   */
  @Getter
  @Setter
  private String horaOriginal;

  /**
   * Número de la transacción original.
   */
  @Getter
  @Setter
  private String ticketOriginal;

  /**
   * Código autorizador de la transacción original.
   */
  @Getter
  @Setter
  private String codigoAutorizacion;

  /**
   * Sucursal de origen.
   */
  @Getter
  @Setter
  private String sucursalOriginal;

  /**
   * Sent under its Java name, like the original-transaction fields. In this class only
   * codigo_tarjeta and monto_promo get snake_case keys. The dni field from the parent class still
   * goes out as DNI in upper case.
   */
  @Getter
  @Setter
  private String ultimoAutorizador;

}
