package com.brinovik.ftpos.commons.validadores.icard.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Clase base para las request que mueven un monto.
 * Extiende de {@link ICardBaseRequestDTO}
 */
public abstract class ICardPagoRequestDTO extends ICardBaseRequestDTO {

  /**
   * Monto sin decimales (en centavos).
   */
  @Getter
  @Setter
  private Long monto;

  /**
   * Cantidad de cuotas.
   */
  @Getter
  @Setter
  private String cuotas;

}
