package com.brinovik.ftpos.commons.validadores.icard.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Clase que representa la respuesta a una compra o autorización de la lógica
 * del backend de ICard
 * Extiende de {@link ICardTransactionResponseDTO}
 */
public class ICardCompraResponseDTO extends ICardTransactionResponseDTO {

  @Getter
  @Setter
  private String codigoBanco;
  /**
   * Bound to the JSON key fallBack, matching the field name.
   */
  @Getter
  @Setter
  private String fallBack;
  /**
   * Monto de operación en offline.
   */
  @Getter
  @Setter
  private String montoOffline;
  /**
   * Monto adicional.
   */
  @Getter
  @Setter
  private String montoAdicional;

  /**
   * Kept as a string, like the offline and additional amounts above; nothing here parses them as
   * numbers.
   */
  @Getter
  @Setter
  private String moneda;
  /**
   * Número de documento.
   */
  @Getter
  @Setter
  private String numeroDNI;

  @Getter
  @Setter
  private String operaOffline;
}
