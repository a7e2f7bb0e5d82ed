package com.brinovik.ftpos.commons.validadores.icard.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * DTO que representa la request para enviar una cancelación al validador ICard.
 * Extiende de {@link ICardTransactionRequestDTO}
 */
public class ICardCancelacionRequestDTO extends ICardTransactionRequestDTO {

  /**
   * Código del tipo de tarjeta, con la misma clave que en la devolución.
   */
  @Getter
  @Setter
  @JsonProperty(value = "codigo_tarjeta")
  private String codigoTarjeta;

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

}
