package com.brinovik.ftpos.commons.validadores.icard.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Clase base para las request enviadas al validador ICard: tipo de transacción, autorizador y el
 * hábitat (empresa, sucursal, caja).
 */
public abstract class ICardBaseRequestDTO {

  @Getter
  @Setter
  private String transaccion;

  @Getter
  @Setter
  private String autorizador;

  @Getter
  @Setter
  private String empresa;

  @Getter
  @Setter
  private String sucursal;

  @Getter
  @Setter
  private String caja;

}
