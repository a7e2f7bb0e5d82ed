package com.brinovik.ftpos.commons.validadores.icard.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * Clase base para las request de ICard
 */
public abstract class ICardTransactionRequestDTO extends ICardPagoRequestDTO {

  /**
   * Tipo de moneda.
   */
  @Getter
  @Setter
  private String moneda;

  /**
   * Número que puede ser asignado por el comercio.
   */
  @Getter
  @Setter
  private String ticket;

  /**
   * Código que puede ser asignado por el comercio.
   */
  @Getter
  @Setter
  private String codigoCajero;

  /**
   * Código del tipo de billetera
   */
  @Getter
  @Setter
  private String tipoBilletera;

  /**
   * Monto de cashback.
   */
  @Getter
  @Setter
  private Integer montoCashback;

  /**
   * Sent as token. Of the fields in this class, only dni is renamed, to the upper-case key DNI;
   * the others keep their Java names.
   */
  @Getter
  @Setter
  private String token;

  @Getter
  @Setter
  private String ultimoNroUnico;

  /**
   * Número de documento.
   */
  @Getter
  @Setter
  @JsonProperty("DNI")
  private String dni;

}
